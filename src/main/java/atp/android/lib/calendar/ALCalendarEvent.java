/*
 * Wraps one row of CalendarContract.Events. setCalendar copies seventeen columns from the cursor's
 * current row into the string map of ALCalendarBase, and the getters and setters read and write
 * the same entries by column name. Flag columns are copied as integers by the WithInt setters and
 * read back as booleans. The boolean setters store "1" or "0", so both kinds of write are read by
 * the same getter.
 */
package atp.android.lib.calendar;

import android.database.Cursor;
import android.provider.CalendarContract.Events;

public class ALCalendarEvent extends ALCalendarBase
{
	public ALCalendarEvent(String[] projection)
	{
		super(projection);
	}
	
	public void setCalendar(Cursor cr)
	{
		// Every one of these columns must be in the cursor's projection; getColumnIndex returns -1
		// for an absent one.
		setId(cr.getInt(cr.getColumnIndex(Events._ID)));
		setCalendarId(cr.getInt(cr.getColumnIndex(Events.CALENDAR_ID)));
		setTitle(cr.getString(cr.getColumnIndex(Events.TITLE)));
		setLocation(cr.getString(cr.getColumnIndex(Events.EVENT_LOCATION)));
		setDescription(cr.getString(cr.getColumnIndex(Events.DESCRIPTION)));
		// DTSTART and DTEND hold milliseconds since the epoch, so they are read with getLong to
		// keep the full value.
		setStartTime(cr.getLong(cr.getColumnIndex(Events.DTSTART)));
		setEndTime(cr.getLong(cr.getColumnIndex(Events.DTEND)));
		setStartTimeZone(cr.getString(cr.getColumnIndex(Events.EVENT_TIMEZONE)));
		setEndTimeZone(cr.getString(cr.getColumnIndex(Events.EVENT_END_TIMEZONE)));
		setDuration(cr.getString(cr.getColumnIndex(Events.DURATION)));
		// ALL_DAY is copied as its integer, and isAllDay turns any non-zero value into true.
		setIsAllDayWithInt(cr.getInt(cr.getColumnIndex(Events.ALL_DAY)));
		setRRule(cr.getString(cr.getColumnIndex(Events.RRULE)));
		setRDate(cr.getString(cr.getColumnIndex(Events.RDATE)));
		// AVAILABILITY is kept as a plain number, not a flag, and is read back by getAvailability.
		setAvailability(cr.getInt(cr.getColumnIndex(Events.AVAILABILITY)));
		setCanGuestsModifyWithInt(cr.getInt(cr.getColumnIndex(Events.GUESTS_CAN_MODIFY)));
		setCanGuestsInviteOthersWithInt(cr.getInt(cr.getColumnIndex(Events.GUESTS_CAN_INVITE_OTHERS)));
		setCanGuestsCanSeeGuestsWithInt(cr.getInt(cr.getColumnIndex(Events.GUESTS_CAN_SEE_GUESTS)));
	}

	@Override
	public String toString()
	{
		String str = "ALCalenderEvent ";
		return str + super.toString();
	}
		
	/**
	 * Getters over absent or null entries return -1 for numbers, null for text and false for
	 * flags.
	 */
	public int getId()                       { return getInt(Events._ID); }
	public int getCalendarId()               { return getInt(Events.CALENDAR_ID); }
	public String getTitle()                 { return getString(Events.TITLE); }
	public String getLocation()              { return getString(Events.EVENT_LOCATION); }
	public String getDescription()           { return getString(Events.DESCRIPTION); }
	public long getStartTime()               { return getLong(Events.DTSTART); }
	public long getEndTime()                 { return getLong(Events.DTEND); }
	public String getStartTimeZone()         { return getString(Events.EVENT_TIMEZONE); }
	public String getEndTimeZone()           { return getString(Events.EVENT_END_TIMEZONE); }
	public String getDuration()              { return getString(Events.DURATION); }
	public boolean isAllDay()                { return getBoolean(Events.ALL_DAY); }
	public String getRRule()                 { return getString(Events.RRULE); }
	public String getRDate()                 { return getString(Events.RDATE); }
	public int getAvailability()             { return getInt(Events.AVAILABILITY); }
	public boolean canGuestsModify()         { return getBoolean(Events.GUESTS_CAN_MODIFY); }
	public boolean canGuestsInviteOthers()   { return getBoolean(Events.GUESTS_CAN_INVITE_OTHERS); }
	public boolean canGuestsCanSeeGuests()   { return getBoolean(Events.GUESTS_CAN_SEE_GUESTS); } 
	
	/**
	 * Setters add the key even if it was not in the projection passed to the constructor, and
	 * toString then lists it too.
	 */
	public void setId(int id)                          { setInt(Events._ID, id); }
	public void setCalendarId(int id)                  { setInt(Events.CALENDAR_ID, id); }
	public void setTitle(String title)                 { setString(Events.TITLE, title); }
	public void setLocation(String location)           { setString(Events.EVENT_LOCATION, location); }
	public void setDescription(String description)     { setString(Events.DESCRIPTION, description); }
	public void setStartTime(long time)                { setLong(Events.DTSTART, time); }
	public void setEndTime(long time)                  { setLong(Events.DTEND, time); }
	public void setStartTimeZone(String timeZone)      { setString(Events.EVENT_TIMEZONE, timeZone); }
	public void setEndTimeZone(String timeZone)        { setString(Events.EVENT_END_TIMEZONE, timeZone); }
	public void setDuration(String duration)           { setString(Events.DURATION, duration); }
	/**
	 * Writes "1" or "0"; setIsAllDayWithInt below stores whatever integer it is given, e.g. 2,
	 * which isAllDay still reads as true.
	 */
	public void setIsAllDay(boolean isAllDay)          { setBoolean(Events.ALL_DAY, isAllDay); }
	public void setIsAllDayWithInt(int isAllDay)       { setInt(Events.ALL_DAY, isAllDay); }
	public void setRRule(String rRule)                 { setString(Events.RRULE, rRule); }
	public void setRDate(String rDate)                 { setString(Events.RDATE, rDate); }
	public void setAvailability(int availability)      { setInt(Events.AVAILABILITY, availability); }
	public void setCanGuestsModify(boolean canModify)  { setBoolean(Events.GUESTS_CAN_MODIFY, canModify); }
	public void setCanGuestsModifyWithInt(int canModify) { setInt(Events.GUESTS_CAN_MODIFY, canModify); }
	public void setCanGuestsInviteOthers(boolean canInvite) { setBoolean(Events.GUESTS_CAN_INVITE_OTHERS, canInvite); }
	public void setCanGuestsInviteOthersWithInt(int canInvite) { setInt(Events.GUESTS_CAN_INVITE_OTHERS, canInvite); }
	public void setCanGuestsCanSeeGuests(boolean canSeeGuests) { setBoolean(Events.GUESTS_CAN_SEE_GUESTS, canSeeGuests); }
	public void setCanGuestsCanSeeGuestsWithInt(int canSeeGuests) { setInt(Events.GUESTS_CAN_SEE_GUESTS, canSeeGuests); }
}
