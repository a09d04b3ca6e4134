/*
 * Tests the base screen's dialog, progress and toast helpers, which may be called from any thread,
 * along with its window setup, key handling, screen change and debug overlay. Plain turns off the
 * title and status bars and fixes portrait in initActivity, and it logs menu presses in events.
 * offMainThread runs a call on a new thread, waits for it, then drains the main looper so whatever
 * that call posted is on screen before the checks.
 */
package atp.android.lib.baseactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import atp.android.lib.source.ALGlobal;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A full-screen portrait screen without a title bar. */
    public static class Plain extends ALBaseActivity {
        final List<String> events = new ArrayList<String>();

        /**
         * The base calls this during creation, and the second test checks that each setting
         * reached the window.
         */
        protected void initActivity() {
            setTitleBarVisible(false);
            setStatusBarVisible(false);
            setDisplayPortrait(true);
        }

        protected void onTouchMenuKey() {
            events.add("menu");
        }

        protected void onFirstWindowFocus(int width, int height) {
        }

        protected void onWindowFocus(int width, int height) {
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The join makes the call finish first, and idling afterwards runs the UI work it posted to
     * the main thread.
     */
    static void offMainThread(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
        idle();
    }

    @Test
    public void dialogsAndToastsFromTheMainOrAnotherThread() throws Exception {
        final Plain plain = Robolectric.buildActivity(Plain.class).setup().get();
        final List<String> clicks = new ArrayList<String>();
        DialogInterface.OnClickListener ok = (d, w) -> clicks.add("ok");
        DialogInterface.OnClickListener cancel = (d, w) -> clicks.add("cancel");

        // True means the dialog was shown; the negative button runs the cancel listener and closes
        // the dialog.
        assertTrue(plain.showAlertDialog("Play?", "Yes", ok, "No", cancel));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(alert.isShowing());

        offMainThread(() -> plain.showAlertDialog("Again?", "Yes", ok, "No", cancel));
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Again?", shadowOf(alert).getMessage());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Both listeners ran in turn, so a dialog shown from another thread works the same way.
        assertEquals(List.of("cancel", "ok"), clicks);

        // The not-closing alert stays open after a click.
        View.OnClickListener stay = v -> clicks.add("stay");
        // Here the buttons take View listeners, which run without dismissing the dialog; only
        // stopAlertDialog closes it.
        assertTrue(plain.showAlertDialogNotClose("Hold", "OK", stay, "Back", stay));
        alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(alert.isShowing());
        plain.stopAlertDialog();
        assertFalse(alert.isShowing());
        offMainThread(() -> plain.showAlertDialogNotClose("Hold on", "OK", stay, "Back", stay));
        alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(alert.isShowing());
        assertEquals(List.of("cancel", "ok", "stay", "stay"), clicks);

        // The simple alert closes on OK.
        plain.showAlertSimpleDialog("Done", "OK");
        alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(alert.isShowing());

        // isProgressDialog follows the dialog: it is true while the dialog shows and false once
        // stopped, even when stopped from another thread.
        assertTrue(plain.showProgressDialog("Loading"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing() && plain.isProgressDialog());
        offMainThread(plain::stopProgressDialog);
        assertFalse(progress.isShowing() || plain.isProgressDialog());
        offMainThread(() -> plain.showProgressDialog("Loading more", false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        plain.stopProgressDialog();

        // Toasts work from either thread, and the latest one is checked each time.
        plain.showToast("Don!");
        assertEquals("Don!", ShadowToast.getTextOfLatestToast());
        offMainThread(() -> plain.showToast("Ka!"));
        assertEquals("Ka!", ShadowToast.getTextOfLatestToast());

        // A finishing screen shows no dialog.
        plain.finish();
        // Once the screen is finishing, showAlertDialog returns false and shows nothing.
        assertFalse(plain.showAlertDialog("Late", "OK", ok, "No", cancel));
    }

    @Test
    public void keysBarsOrientationNextScreenAndDebugOverlay() {
        Plain plain = Robolectric.buildActivity(Plain.class).setup().get();
        assertTrue(plain.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((plain.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, plain.getRequestedOrientation());

        // Each menu press is handled and calls onTouchMenuKey, so two presses log two events.
        assertTrue(plain.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(plain.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(List.of("menu", "menu"), plain.events);

        // startNextActivity starts the screen for a result with request code 1.
        plain.startNextActivity(Plain.class);
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(plain).getNextStartedActivityForResult();
        assertEquals(Plain.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.requestCode);

        // The first Back finishes the screen and is handled; a second Back on a finishing screen
        // is not.
        assertTrue(plain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(plain.isFinishing());
        assertFalse(plain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // The " Debug Mode " label is added to the content only if the app is debuggable when the
        // screen is created.
        assertNull(findText(Robolectric.buildActivity(Plain.class).setup().get(), " Debug Mode "));
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            Plain debug = Robolectric.buildActivity(Plain.class).setup().get();
            assertEquals(View.VISIBLE, findText(debug, " Debug Mode ").getVisibility());
        } finally {
            info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
            // Running the check again after clearing the flag resets the debug state that ALGlobal
            // holds, so later tests are not affected.
            ALGlobal.checkDebugMode(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * Looks only at direct children of the content view and matches the whole text.
     */
    static TextView findText(Plain activity, String text) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        return null;
    }
}
