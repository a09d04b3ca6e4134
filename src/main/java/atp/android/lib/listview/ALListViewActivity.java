/*
 * Shows a full-screen ListView backed by an ALListAdapter and receives its item clicks. Subclasses
 * supply the adapter through initListAdapter during init, then fill and style rows through the
 * setters here, which forward to that adapter.
 */
package atp.android.lib.listview;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import atp.android.lib.baseactivity.ALBaseActivity;

import java.util.ArrayList;

abstract public class ALListViewActivity extends ALBaseActivity implements AdapterView.OnItemClickListener {
	private ALListAdapter _adapter;
	private ListView _listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setup listView
		_listView = new ListView(this);
		_listView.setScrollingCacheEnabled(false);
		// Binds whatever _adapter holds now, so init() must have assigned it before this line.
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(this);
		
		// set layout
		setContentView(_listView);
	}
	
	@Override
	protected void init() {
		super.init();
		
		// A null from the hook falls back to a plain ALListAdapter.
		_adapter = initListAdapter();
		if(_adapter == null) {
			_adapter = new ALListAdapter();
		}
	}
	
	public ALListAdapter initListAdapter() {
		return new ALListAdapter();
	}
	
	public void setItems(ArrayList<ALListItem> items) {
		_adapter.setItems(items);
	}
	
	public void addItem(ALListItem item) {
		_adapter.addItem(item);
	}
	
	public ArrayList<ALListItem> getItems() {
		return _adapter.getItems();
	}
	
	protected void setVisibleSubText(boolean isVisible) {
		if (_adapter != null) {
			_adapter.setVisibleSubText(isVisible);
		}
	}
	
	protected void setSelectColor(int color) {
		if (_adapter != null) {
			_adapter.setSelectColor(color);
		}
	}
	
	protected void setTextColor(int color) {
		if (_adapter != null) {
			_adapter.setTextColor(color);
		}
	}
	
	protected void setCellColor(int color) {
		if (_adapter != null) {
			_adapter.setCellColor(color);
		}
	}
	
	/**
	 * Tells the list its data changed so visible rows are redrawn.
	 */
	protected void updataAdatpter() {
		_adapter.notifyDataSetChanged();
	}
}
