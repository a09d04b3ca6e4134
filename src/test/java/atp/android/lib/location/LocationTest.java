/*
 * Robolectric tests for the location helpers, driven through the shadow of the system
 * LocationManager: setUp turns location on with GPS enabled and network disabled, fix() builds a
 * GPS Location stamped with the current time, and simulateLocation feeds it to the registered
 * listeners. One test uses the singleton manager with its callback directly, through start, fix,
 * provider off and deletion. The others use an activity subclass whose getGpsLocation and
 * clickTimeoutAlert append to an event list. Dialogs and their messages are read back through
 * Robolectric's shadow dialogs after the main looper is idled.
 */
package atp.android.lib.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /** A screen that asks for the position. */
    public static class Where extends ALLocationActivity {
        /**
         * Records fixes as "lat,lng" and time-outs as "timeout" in arrival order; the assertions
         * index into it.
         */
        final List<String> events = new ArrayList<String>();

        public void getGpsLocation(double lat, double lng) {
            events.add(lat + "," + lng);
        }

        public void clickTimeoutAlert() {
            events.add("timeout");
        }

        protected void initActivity() {
        }

        protected void onTouchMenuKey() {
        }

        protected void onFirstWindowFocus(int width, int height) {
        }

        protected void onWindowFocus(int width, int height) {
        }
    }

    private LocationManager system;
    private ShadowLocationManager shadow;

    @Before
    public void setUp() {
        // Settings made on this shadow apply to the service the code under test gets from the
        // application context.
        system = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadow = shadowOf(system);
        shadow.setLocationEnabled(true);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With network off, GPS is the only enabled provider, so turning it off later leaves none.
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void managerTracksFixesUntilStopped() {
        final List<String> events = new ArrayList<String>();
        // getInstance returns the shared manager; deleteInstance at the end tears it down, so this
        // test covers its whole lifetime.
        ALLocationManager manager = ALSingltonLocationManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setCallback(new ALLocationManager.ALLocationManagerCallback() {
            public void getGpsData(double lat, double lng) {
                events.add(lat + "," + lng);
            }

            public void stopService() {
                events.add("stop");
            }

            public void offProvider() {
                events.add("off");
            }
        });
        // Returns true because location and GPS are enabled; no fix has arrived yet, so
        // getGeoPoint is still null.
        assertTrue(manager.startLocation(RuntimeEnvironment.getApplication()));
        assertNull(manager.getGeoPoint());
        // The fix is delivered through the main looper, so idle() must run before the callback
        // list is checked.
        shadow.simulateLocation(fix(35.5, 139.25));
        shadowOf(Looper.getMainLooper()).idle();
        // 35.5 and 139.25 are exact in binary, so string concatenation yields exactly these
        // digits.
        assertEquals(List.of("35.5,139.25"), events);
        assertTrue(manager.isStartLocation());
        assertEquals(35.5, manager.getLatitude(), 0);
        assertNotNull(manager.getGeoPoint());
        assertNotNull(manager.getGeoField());

        // Disabling the only enabled provider makes the manager call offProvider, which shows up
        // as the last event.
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("off", events.get(events.size() - 1));

        // Deleting the instance unregisters its listener and resets latitude to -1, and the old
        // reference can no longer start.
        ALSingltonLocationManager.deleteInstance();
        assertTrue(shadow.getLocationUpdateListeners().isEmpty());
        assertEquals(-1, manager.getLatitude(), 0);
        assertFalse(manager.startLocation(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void activityRequestGetsTheFixOrTimesOut() {
        ActivityController<Where> controller = Robolectric.buildActivity(Where.class).setup();
        Where where = controller.get();
        // The GPS engine has started but has no fix yet: the request waits for one.
        ALLocationManager manager = ReflectionHelpers.getField(where, "_manager");
        manager.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
        assertTrue(where.requestStartGpsService());
        assertTrue(where.events.isEmpty());
        // While the request waits, a progress dialog is showing.
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        shadow.simulateLocation(fix(34.25, 135.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("34.25,135.5"), where.events);
        // A fix is held: the next request answers at once.
        assertTrue(where.requestStartGpsService());
        // The held fix answers at once, giving a second entry without a new simulateLocation.
        assertEquals(2, where.events.size());

        // No fix before the time-out: the alert comes and its OK reaches clickTimeoutAlert.
        controller.pause().resume();
        where.setTimeoutTime(1000);
        assertTrue(where.requestStartGpsService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The request timed out.", shadowOf(alert).getMessage());
        // The positive button leads to clickTimeoutAlert, recorded as event 2.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("timeout", where.events.get(2));
        // Asked again after the time-out, the request gets the fix that comes in.
        assertTrue(where.requestStartGpsService());
        shadow.simulateLocation(fix(34.5, 135.25));
        shadowOf(Looper.getMainLooper()).idle();
        // The new fix lands as event 3, after the two fixes and the time-out.
        assertEquals("34.5,135.25", where.events.get(3));
    }

    @Test
    public void withLocationOffTheRequestOffersTheSettings() {
        // Turned off before the activity is built, so the request finds no enabled provider.
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Where where = Robolectric.buildActivity(Where.class).setup().get();
        // The request returns false and shows an alert instead of waiting.
        assertFalse(where.requestStartGpsService());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location is off. Open the location settings?", shadowOf(alert).getMessage());
        // The positive button starts the system location settings screen, read back as the next
        // started intent.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(where).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }
}
