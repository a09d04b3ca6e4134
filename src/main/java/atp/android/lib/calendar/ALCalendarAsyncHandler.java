/*
 * Runs calendar provider queries in the background through AsyncQueryHandler and turns the
 * resulting rows into ALCalendar objects for a callback. startQuery records the projection.
 * onQueryComplete uses the token to choose between all rows and only the first row, builds
 * calendars keyed by that projection, and closes the cursor after the callback returns.
 */
package atp.android.lib.calendar;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import atp.android.lib.source.ALGlobal;

import java.util.ArrayList;

/**
 * カレンダークエリ非同期処理ハンドラ
 * 
 * <p>
 * カレンダークエリの非同期処理ハンドラです。<br>
 * 結果が帰るとコールバックします。<br>
 * </p>
 */
public class ALCalendarAsyncHandler extends AsyncQueryHandler
{
	/**
	 * Tokens passed to startQuery; any other token yields no callback, though the cursor is still
	 * closed.
	 */
	public static final int GET_ALL_CALENDAR_LIST = 0;
	public static final int GET_ONE_CALENDAR = 1;

	public interface ALCalendarAsyncHandlerCallback
	{
		abstract void responseAllCalendar(ArrayList<ALCalendar> result);

		abstract void responseOneCalendar(ALCalendar result);
	}

	private ALCalendarAsyncHandlerCallback _callback;
	private String[] _projection = null;

	/**
	 * コンストラクタ
	 * 
	 * @param cr
	 *            ContentResolver
	 * @param callback
	 *            Callback
	 */
	public ALCalendarAsyncHandler(ContentResolver cr,
			ALCalendarAsyncHandlerCallback callback)
	{
		super(cr);
		_callback = callback;
	}

	@Override
	public void startQuery(int token, Object cookie, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String orderBy)
	{
		// One field serves all queries, so results are keyed by the projection of the most recent
		// startQuery call.
		_projection = projection;
		super.startQuery(token, cookie, uri, projection, selection,
				selectionArgs, orderBy);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor)
	{
		ALGlobal.log("onQueryComplete token:" + token);

		switch (token)
		{
		case GET_ALL_CALENDAR_LIST:
			queryAllCalendars(cursor);
			break;
		case GET_ONE_CALENDAR:
			queryOneCalendar(cursor);
			break;
		}
		// Closed after the callback, which receives copied values rather than the cursor itself.
		if (cursor != null)
			cursor.close();
	}

	/**
	 * 全カレンダ入力
	 * 
	 * @param cursor
	 *            クエリ結果
	 */
	private void queryAllCalendars(Cursor cursor)
	{
		ArrayList<ALCalendar> result = null;

		// An empty result passes null to the callback, not an empty list.
		if (cursor.moveToFirst())
		{
			result = new ArrayList<ALCalendar>();
			do
			{
				ALCalendar calendar = new ALCalendar(_projection);
				calendar.setCalendar(cursor);
				result.add(calendar);
			} while (cursor.moveToNext());
		}

		if (null != _callback)
			_callback.responseAllCalendar(result);
	}

	/**
	 * クエリ結果の先頭1件をカレンダーとして入力
	 * 
	 * @param cursor
	 *            クエリ結果
	 */
	private void queryOneCalendar(Cursor cursor)
	{
		ALCalendar result = null;

		if (cursor.moveToFirst())
		{
			result = new ALCalendar(_projection);
			result.setCalendar(cursor);
		}

		if (null != _callback)
			_callback.responseOneCalendar(result);
	}
}
