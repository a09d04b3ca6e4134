package atp.android.lib.listview;

import java.util.ArrayList;

/**
 * @detail リストのためのアイテムデータをまとめるクラス 用途:adapterで使用
 */
public class ALListItemArray {

	private String _title;
	private ALListLayout.ListType _type;
	private ArrayList<ALListItem> _items;

	public ALListItemArray(ALListLayout.ListType type) {
		_title = null;
		_type = type;
		// The list stays null until the first add or set; getItem and getItemsCount treat null as
		// empty.
		_items = null;
	}

	public void setTitle(String title) {
		_title = title;
	}
	
	public void setType(ALListLayout.ListType type) {
		_type = type;
	}

	public void setItems(ArrayList<ALListItem> items) {
		// A null list is ignored and the current one is kept.
		if (items == null)
			return;
		if (_items != null && _items != items) {
			// The previous list is cleared first, so a list handed in earlier by a caller is
			// emptied too; the same list passed back is kept as it is.
			_items.clear();
			_items = null;
		}
		_items = items;
	}

	public void addItem(ALListItem item) {
		if (item == null)
			return;
		if (_items == null)
			_items = new ArrayList<ALListItem>();
		_items.add(item);
	}

	public String getTitle() {
		return _title;
	}

	public ALListLayout.ListType getListType() {
		return _type;
	}

	public ArrayList<ALListItem> getItems() {
		return _items;
	}

	public ALListItem getItem(int no) {
		if (_items == null)
			return null;
		// An out-of-range index returns null rather than throwing.
		if (no < 0 || no >= _items.size())
			return null;

		return _items.get(no);
	}

	public int getItemsCount() {
		int count = 0;
		if (_items != null) {
			count = _items.size();
		}
		return count;
	}
}
