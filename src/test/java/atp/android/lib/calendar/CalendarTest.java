/*
 * Checks the calendar manager's synchronous and asynchronous reads against a fake CalendarContract
 * provider, registered under the calendar authority before each test. The provider answers every
 * query with a MatrixCursor built from fixed rows, filtering only on a selection of the exact form
 * column=value. It keeps every cursor it served in a static list, so the test can check afterwards
 * that each one was closed. The asynchronous callbacks are collected by idling the main looper
 * until three answers arrive or five seconds pass.
 */
package atp.android.lib.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** A calendar provider with two calendars and two events, filtering on "column=value". */
    public static class FakeCalendarProvider extends ContentProvider {
        /**
         * Static and never cleared here, so its count covers every query made since the class was
         * loaded.
         */
        static final List<Cursor> served = new ArrayList<Cursor>();

        static final Object[][] CALENDARS = {{1, "home", "Home", 1}, {2, "work", "Work", 0}};
        /**
         * addRow takes values by position, so each row must have as many values as the projection
         * the manager passes has columns, in that order.
         */
        static final Object[][] EVENTS = {{10, 1, "Festival", "Shrine", "Taiko", 1000L, 2000L, "UTC", "UTC", null, 0, null, null, 0, 1, 0, 1},
                {11, 1, "Practice", "Hall", "", 3000L, 4000L, "UTC", "UTC", null, 1, "FREQ=WEEKLY", null, 1, 0, 1, 0}};

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any path containing "events" is served from EVENTS; every other path is served from
            // CALENDARS.
            boolean events = uri.getPath().contains("events");
            Object[][] rows = events ? EVENTS : CALENDARS;
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                // Only exact text such as "_id=1" or the calendar id column followed by "=1"
                // matches. A null selection returns every row, and any other form returns none;
                // calendar 2 owns no event rows.
                if (selection == null || selection.equals((events ? CalendarContract.Events.CALENDAR_ID : "_id") + "=" + row[events ? 1 : 0])) {
                    cursor.addRow(row);
                }
            }
            served.add(cursor);
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Context context;

    @Before
    public void setUp() {
        // Registered before each test so the manager's queries on the calendar authority reach
        // this fake.
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void readsCalendarsAndEventsDirectlyAndAsynchronously() {
        ALCalendarManager manager = new ALCalendarManager();
        ArrayList<ALCalendar> calendars = manager.getCalendars(context);
        assertEquals(2, calendars.size());
        assertEquals("Work", calendars.get(1).getDisplayName());
        assertTrue(calendars.get(0).isSync());
        // Calendar 3 matches no row, and the manager is expected to return null rather than throw.
        assertEquals("home", manager.getCalendar(context, 1).getName());
        assertNull(manager.getCalendar(context, 3));

        ArrayList<ALCalendarEvent> events = manager.getCalendarEvents(context, 1);
        assertEquals(2, events.size());
        assertEquals("Festival", events.get(0).getTitle());
        assertEquals(2000L, events.get(0).getEndTime());
        assertTrue(events.get(1).isAllDay());
        assertEquals("FREQ=WEEKLY", events.get(1).getRRule());
        // Calendar 2 has no events in the fake, and the manager answers null rather than an empty
        // list.
        assertNull(manager.getCalendarEvents(context, 2));

        final List<Object> answers = new ArrayList<Object>();
        ALCalendarAsyncHandler.ALCalendarAsyncHandlerCallback callback = new ALCalendarAsyncHandler.ALCalendarAsyncHandlerCallback() {
            public void responseAllCalendar(ArrayList<ALCalendar> result) {
                answers.add(result.size());
            }

            public void responseOneCalendar(ALCalendar result) {
                answers.add(result == null ? null : result.getName());
            }
        };
        assertTrue(manager.asyncGetAllCalendar(context, callback));
        assertTrue(manager.asyncGetCalendar(context, callback, 2));
        assertTrue(manager.asyncGetCalendar(context, callback, 5));
        // Polls the main looper until all three callbacks have arrived or five seconds pass.
        // Answers are expected in request order: count 2, name "work", then null for the missing
        // calendar 5.
        long end = System.currentTimeMillis() + 5000;
        while (answers.size() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(java.util.Arrays.asList(2, "work", null), answers);
        // Every query's cursor is closed once read.
        assertEquals(8, FakeCalendarProvider.served.size());
        for (Cursor cursor : FakeCalendarProvider.served) {
            assertTrue(cursor.isClosed());
        }
    }
}
