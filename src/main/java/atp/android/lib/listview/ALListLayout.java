package atp.android.lib.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 *       @detail 汎用リスト表示レイアウト
 *              ・セルの選択状態
 * 				・セルの画像
 * 				・セルの文字列
 * 				・セルのサブ文字列
 */
public class ALListLayout extends LinearLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	// リスナー

	private AdapterView.OnItemClickListener _clickListener;
	/**
	 * Passed to the inner list view as is, and may be null.
	 */
	private AdapterView.OnItemLongClickListener _longClickListener;

	private ListView _listView;
	private GridView _gridView;
	/**
	 * Stack of earlier item sets saved by nextData. _activeNo always equals its size, because only
	 * nextData and backData change either one.
	 */
	private ArrayList<ALListItemArray> _datas;
	/**
	 * Item set now being shown; its items list is shared with the adapter.
	 */
	private ALListItemArray _activeData;
	private ALListAdapter _adapter;
	private int _activeNo = 0;

	public enum ListType {
		LIST, GRID
	}

	/** @param context */
	public ALListLayout(Context context, ListType type) {
		// Uses a fresh ALListAdapter when none is supplied.
		this(context, type, new ALListAdapter());
	}

	/** @param context */
	public ALListLayout(Context context, ListType type, ALListAdapter a) {
		this(context, type, a, null, null);
	}

	/**
	 * @param context
	 * @param cl
	 */
	public ALListLayout(Context context, ListType type, ALListAdapter a, AdapterView.OnItemClickListener cl, AdapterView.OnItemLongClickListener lcl) {
		// The active data is created before the view so that the adapter and the data exist when
		// the view is set up.
		super(context);
		// アダプター設定
		_adapter = a;
		// データリスト初期化
		_datas = new ArrayList<ALListItemArray>();
		// リスナー初期化
		_clickListener = null;
		_longClickListener = null;
		// リスナーの設定
		if (cl != null)
			_clickListener = cl;
		if (lcl != null)
			_longClickListener = lcl;
		// 最初の画像リスト
		setActiveData(type);
		// リストビュー初期化
		if (type == ListType.LIST)
			initListView(context);
		else
			initGridView(context);

	}

	/**
	 * Removes any earlier ListView first so that two are never added.
	 */
	private void initListView(Context context) {
		// 既にリストビューが初期化されている場合は初期化し直し
		if (_listView != null) {
			removeView(_listView);
			_listView = null;
		}
		// リストビュー生成
		_listView = new ListView(context);
		setUpView(_listView);
	}

	private void initGridView(Context context) {
		// グリッドビュー生成
		_gridView = new GridView(context);
		setUpView(_gridView);
	}

	/**
	 * Turns the scrolling cache off, connects the adapter and listeners, and adds the view as a
	 * child of this layout.
	 */
	private void setUpView(AbsListView view) {
		// スクロールキャッシュ無効化
		view.setScrollingCacheEnabled(false);
		// アダプターのセット
		view.setAdapter(_adapter);
		view.setOnItemClickListener(_clickListener);
		view.setOnItemLongClickListener(_longClickListener);
		addView(view);
	}

	/** 活性データをアダプターに反映 **/
	private void showActiveData() {
		// A set that has no list yet gives the adapter an empty list instead of null.
		ArrayList<ALListItem> items = _activeData.getItems();
		_adapter.setItems(items != null ? items : new ArrayList<ALListItem>());
	}

	/** 活性データにアイテムを追加 **/
	public void add(ALListItem item) {
		// Goes into the active data set, which the adapter then shows.
		_activeData.addItem(item);
		// Hands the list to the adapter again, which makes it refresh.
		showActiveData();
	}

	public void addNewItem(Bitmap bmp, String text, String sub) {
		ALListItem item = new ALListItem();
		item.setIcon(bmp);
		item.setText(text);
		item.setSubText(sub);
		add(item);
	}

	/**
	 * The index must be valid in the active data. A null argument keeps the current value. The
	 * item is changed in place, which is why notifying the adapter is enough.
	 */
	public void updateItem(int no, Bitmap bmp, String text, String sub) {
		ALListItem item = getItem(no);
		if (bmp != null) item.setIcon(bmp);
		if (text != null) item.setText(text);
		if (sub != null) item.setSubText(sub);
		_adapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the active set with an empty one without saving the old set or refreshing the
	 * adapter.
	 */
	public void setActiveData(ListType listType) {
		_activeData = new ALListItemArray(listType);
	}

	public void setTitle(String title) {
		_activeData.setTitle(title);
	}

	public String getDataTitle() {
		return _activeData.getTitle();
	}

	public ListType getType() {
		return _activeData.getListType();
	}

	public ArrayList<ALListItem> getItems() {
		return _activeData.getItems();
	}

	public ALListItem getItem(int no) {
		return _activeData.getItem(no);
	}

	public int getItemCount() {
		return _activeData.getItemsCount();
	}

	/**
	 * @detail 次の画像リストに切り替える
	 * @param type 新しい画像リストの種類
	 */
	public void nextData(ListType type) {
		// 現在の活性データを保存
		_datas.add(_activeData);
		// Example: starting from 0, the first call stores the first set at index 0 and makes
		// _activeNo 1.
		_activeData = null;
		// 新規データを設定
		setActiveData(type);
		_activeNo++;
		showActiveData();
	}

	/** 
	 * @detail 前の画像リストに戻す
	 */
	public void backData() {
		// Does nothing at the bottom of the stack. Otherwise the top set (index _activeNo - 1)
		// becomes active and is removed from the stack, and the set being left is dropped.
		if (_datas.size() > 0) {
			_activeData = null;
			_activeData = _datas.get(_activeNo - 1);
			_datas.remove(_activeNo - 1);
			_activeNo--;
			showActiveData();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Returning false leaves the long press unconsumed.
		return false;
	}
}
