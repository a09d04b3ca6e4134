/*
 * Wraps one row of CalendarContract.Calendars. It copies the row's id, name, display name and sync
 * flag out of a cursor into the string map kept by ALCalendarBase, and offers typed getters and
 * setters over that map.
 */
package atp.android.lib.calendar;

import android.database.Cursor;
import android.provider.CalendarContract.Calendars;

public class ALCalendar extends ALCalendarBase
{
	public ALCalendar(String[] projection)
	{
		super(projection);
	}
	
	public void setCalendar(Cursor cr)
	{
		// All four columns must be in the cursor's projection; getColumnIndex returns -1 for an
		// absent one.
		setId(cr.getInt(cr.getColumnIndex(Calendars._ID)));
		setName(cr.getString(cr.getColumnIndex(Calendars.NAME)));
		setDisplayName(cr.getString(cr.getColumnIndex(Calendars.CALENDAR_DISPLAY_NAME)));
		setIsSyncWithInt(cr.getInt(cr.getColumnIndex(Calendars.SYNC_EVENTS)));
	}

	@Override
	public String toString()
	{
		String str = "ALCalender ";
		return str + super.toString();
	}
	
	
	public int getId()                 { return getInt(Calendars._ID); }
	public String getName()            { return getString(Calendars.NAME); }
	public String getDisplayName()     { return getString(Calendars.CALENDAR_DISPLAY_NAME); }
	/**
	 * The sync flag is stored as the column's integer, and any non-zero value reads as true.
	 */
	public boolean isSync()            { return getBoolean(Calendars.SYNC_EVENTS); }
	
	public void setId(int id)                    { setInt     (Calendars._ID, id); }
	public void setName(String name)             { setString  (Calendars.NAME, name); }
	public void setDisplayName(String name)      { setString  (Calendars.CALENDAR_DISPLAY_NAME, name); }
	public void setIsSync(boolean isSync)        { setBoolean (Calendars.SYNC_EVENTS, isSync); }
	public void setIsSyncWithInt(int isSync)     { setInt (Calendars.SYNC_EVENTS, isSync); }
}
