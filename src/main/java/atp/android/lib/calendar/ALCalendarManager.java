/*
 * Reads calendars and their events from the Android calendar provider, either in the background
 * through ALCalendarAsyncHandler, whose callback gets the cursor, or on the calling thread with
 * results built into ALCalendar and ALCalendarEvent objects. Every public method first asks one of
 * the two protected projection methods for its column list and skips the query when that list is
 * null. The same projection array that shapes the query is handed to each model object, so the
 * columns and the objects that read them stay in step. The blocking getters return null, not an
 * empty list, when no row matches.
 */
package atp.android.lib.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import atp.android.lib.source.ALGlobal;

import java.util.ArrayList;

public class ALCalendarManager {

    //************************************************************************//
    //   protected
    //************************************************************************//
    protected String[] getCalendarProjection() {
        // These calendar columns are used by both the async and the blocking calendar queries, in
        // this order.
        String[] projection = new String[]{
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.SYNC_EVENTS,

        };
        return projection;
    }

    protected String[] getCalendarEventProjection() {
        // The event columns, in cursor order; getCalendarEvents passes this same array to every
        // ALCalendarEvent it builds.
        String[] projection = new String[]{
                CalendarContract.Events._ID,
                CalendarContract.Events.CALENDAR_ID,

                // data
                CalendarContract.Events.TITLE,
                CalendarContract.Events.EVENT_LOCATION,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Events.EVENT_TIMEZONE,
                CalendarContract.Events.EVENT_END_TIMEZONE,
                CalendarContract.Events.DURATION,
                CalendarContract.Events.ALL_DAY,
                CalendarContract.Events.RRULE,
                CalendarContract.Events.RDATE,
                CalendarContract.Events.AVAILABILITY,
                CalendarContract.Events.GUESTS_CAN_MODIFY,
                CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS,
                CalendarContract.Events.GUESTS_CAN_SEE_GUESTS,
        };

        return projection;
    }

    //************************************************************************//
    //   public
    //************************************************************************//
    public boolean asyncGetAllCalendar(Context context, ALCalendarAsyncHandler.ALCalendarAsyncHandlerCallback callback) {
        // The result only says the query was started; rows come later through the callback the
        // handler was given.
        boolean ret = false;

        String [] projection = getCalendarProjection();
        if( projection != null ){
            Uri CONTENT_URI = CalendarContract.Calendars.CONTENT_URI;
            ALCalendarAsyncHandler qh = new ALCalendarAsyncHandler(context.getContentResolver(), callback);
            // Token 0 marks the all-calendars query, so a callback can tell it from the
            // single-calendar query, which uses token 1; a null selection matches every calendar
            // row.
            qh.startQuery(0, null, CONTENT_URI, projection, null, null, null);
            ret = true;
        }
        return ret;
    }

    public boolean asyncGetCalendar(Context context, ALCalendarAsyncHandler.ALCalendarAsyncHandlerCallback callback, final int id) {
        boolean ret = false;

        String [] projection = getCalendarProjection();
        if( projection != null ){
            Uri CONTENT_URI = CalendarContract.Calendars.CONTENT_URI;
            ALCalendarAsyncHandler qh = new ALCalendarAsyncHandler(context.getContentResolver(), callback);
            // The numeric id is joined straight into the selection, giving for example "_id=3",
            // and only that calendar's row can match.
            qh.startQuery(1, null, CONTENT_URI, projection, CalendarContract.Calendars._ID + "=" + id, null, null);
            ret = true;
        }
        return ret;
    }

    /**  全てのカレンダーを取得する
     */
    public ArrayList<ALCalendar> getCalendars(Context context) {
        ArrayList<ALCalendar> ret = null;

        String [] projection = getCalendarProjection();
        if( projection != null ){
            Uri CONTENT_URI = CalendarContract.Calendars.CONTENT_URI;
            ContentResolver cr = context.getContentResolver();
            // This query blocks the calling thread until the provider answers.
            Cursor cursor = cr.query(CONTENT_URI, projection, null, null, null);

            // With no rows, moveToFirst is false and ret stays null.
            if( cursor.moveToFirst() ) {
                ret = new ArrayList<ALCalendar>();
                do{
                    // Each row gets its own object, built from the same projection that shaped the
                    // cursor.
                    ALCalendar data = new ALCalendar(projection);
                    data.setCalendar(cursor);
                    ret.add(data);
                    ALGlobal.log(data);
                }while (cursor.moveToNext());
            }
            // The cursor is closed after the last row, so anything the objects need from it has to
            // be read inside the loop.
            cursor.close();
        }

        return ret;
    }

    /**  指定したカレンダーを取得する
     */
    public ALCalendar getCalendar(Context context, final int id) {
        ALCalendar ret = null;

        String [] projection = getCalendarProjection();
        if( projection != null ){
            Uri CONTENT_URI = CalendarContract.Calendars.CONTENT_URI;
            ContentResolver cr = context.getContentResolver();
            // Only the first matching row is read into the result; null is returned when there is
            // none.
            Cursor cursor = cr.query(CONTENT_URI, projection, CalendarContract.Calendars._ID + "=" + id, null, null);

            if( cursor.moveToFirst() ) {
                ret = new ALCalendar(projection);
                ret.setCalendar(cursor);
                ALGlobal.log(ret);
            }
            cursor.close();
        }

        return ret;
    }

    /**  指定したカレンダーイベントを取得する
     */
    public ArrayList<ALCalendarEvent> getCalendarEvents(Context context, final int calendarID) {
        ArrayList<ALCalendarEvent> ret = null;

        String [] projection = getCalendarEventProjection();
        if( projection != null ){
            Uri CONTENT_URI = CalendarContract.Events.CONTENT_URI;
            ContentResolver cr = context.getContentResolver();
            // Events are filtered by their calendar's id; as with the calendars, no match gives
            // null.
            Cursor cursor = cr.query(CONTENT_URI, projection, CalendarContract.Events.CALENDAR_ID + "=" + calendarID, null, null);

            if( cursor.moveToFirst() ) {
                ret = new ArrayList<ALCalendarEvent>();
                do{
                    ALCalendarEvent data = new ALCalendarEvent(projection);
                    data.setCalendar(cursor);
                    ret.add(data);
                    ALGlobal.log(data);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }

        return ret;
    }
}
