/*
 * Stores calendar provider values as strings in a map from column name to value. Typed getters and
 * setters convert on each access, and subclasses fill the map from a cursor in setCalendar.
 */
package atp.android.lib.calendar;

import android.database.Cursor;

import java.util.HashMap;

public abstract class ALCalendarBase
{
	protected HashMap<String, String> _data = new HashMap<String, String>();

	public ALCalendarBase(String[] projection)
	{
		// Pre-seeds every projected column with null so toString lists it before any value is set;
		// projection must not be null.
		setHashMap(_data, projection);
	}
	
	abstract public void setCalendar(Cursor cr);
	
	public String getString(String key)
	{
		return _data.get(key);
	}
	
	public int getInt(String key)
	{
		String str = _data.get(key);
		
		if (null != str)
			return Integer.parseInt(str);
		
		// A missing or null value reads as -1, and a non-numeric one throws NumberFormatException.
		return -1;
	}

	public long getLong(String key)
	{
		String str = _data.get(key);
		
		if (null != str)
			return Long.parseLong(str);
		
		return -1;
	}
	
	public boolean getBoolean(String key)
	{
		boolean ret = false;
		String str = _data.get(key);
		
		if (null != str)
		{
			int num = Integer.parseInt(str);
			// Any non-zero number is true, e.g. "2"; null and "0" are false.
			if (0 != num)
				ret = true;
		}
		return ret;
	}
	
	
	public void setHashMap(HashMap<String, String> map, String[] projection)
	{
		for (String buf : projection)
		{
			_data.put(buf, null);
		}
	}
	
	public void setString(String key, String value)
	{
		_data.put(key, value);
	}
	
	public void setInt(String key, int value)
	{
		_data.put(key, Integer.toString(value));
	}
	
	public void setLong(String key, long value)
	{
		_data.put(key, Long.toString(value));
	}
	
	public void setBoolean(String key, boolean value)
	{
		if (value)
		{
			_data.put(key, "1");
		}
		else
		{
			_data.put(key, "0");
		}
	}
	
	
	@Override
	public String toString()
	{
		String str = "";
		
		for (String buf : _data.keySet())
		{
			str += buf + "=" + _data.get(buf) + ", ";
		}
		
		return str;
	}
}
