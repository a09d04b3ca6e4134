/*
 * Holds the icon, main text and sub text for one list row. All three start as null; the adapters
 * hide the icon when it is null and blank out the sub text when that is null.
 */
package atp.android.lib.listview;

import android.graphics.Bitmap;

/**
 * @detail ListViewのためのアイテムデータクラス 用途:adapterで使用
 *         テキストとイメージの塊を抽象化し、
 *         その抽象データをSetter型で設定し、Getter型では取得するだけ。
 */
public class ALListItem {

	private Bitmap _icon;
	private String _text;
	private String _subText;

	public ALListItem() {
		_icon = null;
		_text = null;
		_subText = null;
	}
	
	public void setIcon(Bitmap icon) {
		_icon = icon;
	}

	public void setText(String str) {
		_text = str;
	}
	
	public void setSubText(String str) {
		_subText = str;
	}

	public Bitmap getIcon() {
		return _icon;
	}

	public String getText() {
		return _text;
	}
	
	public String getSubText() {
		return _subText;
	}
}
