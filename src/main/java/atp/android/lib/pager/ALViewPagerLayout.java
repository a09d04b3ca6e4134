/*
 * Hosts a full-size ALViewPager with an ALViewPageCountView overlaid on it, and acts as the
 * pager's callback so that each page selection moves the active dot. setALViewPager sets the kind
 * and handler before the adapter, sizes the indicator to the real item count, and moves to the
 * first real page. The indicator's size and position are set in setLayoutParams, from the explicit
 * size given to this layout.
 */
package atp.android.lib.pager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import atp.android.lib.pager.ALViewPager.ALViewPagerCallback;
import atp.android.lib.pager.ALViewPager.ALViewPagerKind;
import atp.android.lib.source.ALGlobal;

public class ALViewPagerLayout extends FrameLayout implements ALViewPagerCallback
{

	private ALViewPager _pager;
	private ALViewPageCountView _countView;

	public ALViewPagerLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		this.init();
	}

	public ALViewPagerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.init();
	}

	public ALViewPagerLayout(Context context)
	{
		super(context);

		this.init();
	}
	
	public ALViewPager getALViewPager()
	{
		return _pager;
	}
	
	public ALViewPageCountView getALViewPageCountView()
	{
		return _countView;
	}
	
	public void setALViewPager(ALViewPagerAdapter adapter, ALViewPagerKind kind, Handler handler)
	{
		if(_pager != null)
		{
			_pager.setKind(kind);
			_pager.setHandler(handler);
			_pager.setAdapter(adapter);
			
			if(adapter != null)
			{
				if(kind == ALViewPagerKind.LOOP)
				{
					// In LOOP mode the count includes the two end pages, so 2 is subtracted, and
					// position 1 is the first real item. An empty list gets no end pages, so -2 is
					// passed, which setMaxCounter ignores.
					_countView.setMaxCounter(adapter.getCount() - 2);
					_pager.setCurrentItem(1, false);
				}
				else
				{
					_countView.setMaxCounter(adapter.getCount());
					// Non-animated, so this also clears the pager's pending-selection lock.
					_pager.setCurrentItem(0, false);
				}
			}
		}		
	}

	private void init()
	{
		// ページャーの作成
		_pager = new ALViewPager(getContext());
		_pager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		_pager.setCallback(this);
		this.addView(_pager);

		// カウントの作成
		_countView = new ALViewPageCountView(this.getContext());
		// Black at alpha 100 of 255, so the pages show through behind the dots.
		_countView.setBackgroundColor(Color.argb(100, 0, 0, 0));
		this.addView(_countView);
	}
	
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		super.setLayoutParams(params);
		
		// Only explicit pixel sizes pass this check, because MATCH_PARENT and WRAP_CONTENT are
		// negative. Example: a height of 400 gives an indicator 20 pixels high across the full
		// width, at the bottom centre.
		if(0 < params.width && 0 < params.height)
		{
			// カウント表示の高さ
			int ch = params.height / 20;
			
			// カウント表示を下部中央に配置
			_countView.setLayoutParams(new FrameLayout.LayoutParams(params.width, ch, Gravity.CENTER | Gravity.BOTTOM));
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		
	}

	@Override
	public void movePage(int thisPage)
	{
		ALGlobal.log("number:" + thisPage);
		// thisPage is already a real item index; in LOOP mode the pager maps it before calling
		// here.
		_countView.setActiveCount(thisPage);
	}
}
