/*
 * Reports each page selection to a callback and, in LOOP mode, maps adapter positions onto real
 * item numbers and jumps back from the two end pages. The listener stores the selected position in
 * _nextNumber. While it is not -1, setCurrentItem and touch input are ignored. On the next
 * scroll-state change in LOOP mode, landing on an end page posts a delayed, non-animated jump
 * through the supplied Handler, and _nextNumber is reset to -1. Call setKind before setAdapter,
 * because setAdapter passes the kind on to an ALViewPagerAdapter.
 */
package atp.android.lib.pager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import atp.android.lib.source.ALGlobal;

public class ALViewPager extends ViewPager
{

	public interface ALViewPagerCallback
	{

		void movePage(int thisPage);

	}

	public enum ALViewPagerKind
	{
		  NORMAL 
		, LOOP 
	}

	private ALViewPagerKind _kind;
	private ALViewPagerCallback _callback;
	private Handler _handler;

	/**
	 * -1 when idle; otherwise the position selected but not yet settled. It works as a lock on
	 * navigation and touch.
	 */
	private int _nextNumber;
	private OnPageChangeListener _listener = new OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position)
		{
			ALGlobal.log(position);

			_nextNumber = position;

			if(_callback != null)
			{
				if(_kind == ALViewPagerKind.LOOP)
				{
					// 前後のダミーページを除いた番号に変換する
					int newNumber = (position - 1) % (getAdapter().getCount() - 2);
					if(newNumber < 0)
					{
						newNumber += (getAdapter().getCount() - 2);
					}
					_callback.movePage(newNumber);
				}
				else
				{
					_callback.movePage(position);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			ALGlobal.log(position + ":" + positionOffset + ":" + positionOffsetPixels);
			// Input is re-enabled only when the scroll rests exactly on a page, with no offset
			// left.
			if(positionOffset == 0.0f && positionOffsetPixels == 0)
			{
				ALViewPager.this.setEnabled(true);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			// This runs on every state change. _nextNumber is cleared at the end in all cases, so
			// the end-page check is made at most once per selection.
			if(_nextNumber != -1)
			{
				int pos = getCurrentItem();

				if(_kind == ALViewPagerKind.LOOP)
				{
					if(pos == 0)
					{
						if(_handler != null)
						{
							_handler.postDelayed(new Runnable()
							{
								public void run()
								{
									// Page 0 shows the last item, whose real position is count -
									// 2. By the time this runs, _nextNumber is already -1, so the
									// guarded setCurrentItem accepts the jump.
									ALViewPager.this.setCurrentItem(getAdapter().getCount() - 2, false);
								}
							}, 200);
						}
					}
					else if(pos == getAdapter().getCount() - 1)
					{
						if(_handler != null)
						{
							_handler.postDelayed(new Runnable()
							{
								public void run()
								{
									// The last position shows the first item, whose real position
									// is 1.
									ALViewPager.this.setCurrentItem(1, false);
								}
							}, 200);
						}
					}
				}
			}

			_nextNumber = -1;
		}
	};

	public ALViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.init();
	}

	public ALViewPager(Context context)
	{
		super(context);

		this.init();
	}

	public void setKind(ALViewPagerKind kind)
	{
		_kind = kind;
	}

	public void setHandler(Handler handler)
	{
		_handler = handler;
	}

	public void setCallback(ALViewPagerCallback callback)
	{
		_callback = callback;
	}

	private void init()
	{
		this.setOnPageChangeListener(_listener);

		_kind = ALViewPagerKind.NORMAL;
		_nextNumber = -1;
		_handler = null;
	}

	public void setCurrentItem(int item, boolean smoothScroll)
	{
		if(_nextNumber == -1)
		{
			// An adapter must be set before this call. Positions outside the adapter are dropped
			// without error.
			if(item >= 0 && item < this.getAdapter().getCount())
			{
				super.setCurrentItem(item, smoothScroll);
			}
		}

		// A non-animated request clears the lock even when the guard above ignored it.
		if(smoothScroll == false)
		{
			_nextNumber = -1;
		}
	}

	public void setCurrentItem(int item)
	{
		if(_nextNumber == -1)
		{
			if(item >= 0 && item < this.getAdapter().getCount())
			{
				super.setCurrentItem(item);
			}
		}
	}

	public void setAdapter(PagerAdapter adapter)
	{
		// The kind is pushed to the adapter before super.setAdapter, so getCount already includes
		// the two end pages when the pager first asks for it.
		if(adapter instanceof ALViewPagerAdapter)
		{
			((ALViewPagerAdapter) adapter).setKind(_kind);
		}
		
		super.setAdapter(adapter);
	}

	public boolean onTouchEvent(MotionEvent ev)
	{
		// Touches are swallowed while a selection is still pending.
		if(_nextNumber == -1)
		{
			return super.onTouchEvent(ev);
		}

		return false;
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
	}

}
