package atp.android.lib.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import atp.android.lib.pager.ALViewPager.ALViewPagerKind;

import java.util.ArrayList;

/**
 * Pages backed by a list of D. LOOP reports two extra pages that show the opposite ends once the
 * list has any.
 */
public abstract class ALViewPagerAdapter<D> extends PagerAdapter
{

	private Context _context;
	private ArrayList<D> _list = new ArrayList<D>();
	private ALViewPagerKind _kind;

	public ALViewPagerAdapter(Context context)
	{
		_context = context;
		_kind = ALViewPagerKind.NORMAL;
	}

	/**
	 * The previous list is emptied, unless the same list is passed again.
	 */
	public void setArrayList(ArrayList<D> list)
	{
		if(_list != null && _list != list)
		{
			_list.clear();
			_list = null;
		}

		_list = list;
	}

	/**
	 * Does not notify the pager, so callers must call notifyDataSetChanged.
	 */
	public void add(D data)
	{
		if(_list != null)
		{
			_list.add(data);
		}
	}

	public void setKind(ALViewPagerKind kind)
	{
		_kind = kind;
	}

	@Override
	public int getCount()
	{
		// An empty list has no ends to show, so LOOP adds no pages to it.
		if(_kind == ALViewPagerKind.LOOP && !_list.isEmpty())
		{
			return _list.size() + 2;
		}

		return _list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Each page is keyed by its view, which instantiateItem returns.
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = null;

		if(_kind == ALViewPagerKind.NORMAL)
		{
			D data = _list.get(position);

			view = createView(data, _context);

			if(view != null)
			{
				container.addView(view);
			}
		}
		else
		{
			// 先頭と末尾は反対側のデータを表示する
			D data = null;
			// Example with 3 items: positions 0..4 show items 2,0,1,2,0.
			if(position == 0)
			{
				data = _list.get(_list.size() - 1);
			}
			else if(position == _list.size() + 1)
			{
				data = _list.get(0);
			}
			else
			{
				data = _list.get(position - 1);
			}

			view = createView(data, _context);

			// A null view is not added, and null is returned as the page key.
			if(view != null)
			{
				container.addView(view);
			}
		}

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	abstract public View createView(D data, Context context);

}
