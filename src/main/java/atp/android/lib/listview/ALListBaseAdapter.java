/*
 * Base adapter that shows ALListItem objects as rows built in code: an icon of 120x120 followed by
 * a column holding main and sub text. A row is built only when the list view hands in no view to
 * reuse. Every call then looks the child views up by tag and binds the item's icon and texts.
 */
package atp.android.lib.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * @detail ListViewのためのベースアダプタークラス アダプタークラスとListのViewの間は、
 *         アダプタークラスによって処理される
 *         ＞画像+文章の表示のテンプレート
 *         SDKのベースアダプターを継承したカスタムアダプタークラス
 *         アダプタークラスとListViewの間を管理・処理するクラス
 */
public class ALListBaseAdapter extends BaseAdapter {

	/**
	 * Tag keys that let a recycled row's children be found again with findViewWithTag.
	 */
	private final String ICON_TAG = "icon";
	private final String TEXT_TAG = "text";
	private final String SUB_TEXT_TAG = "subText";

	private boolean _isSubText;
	/**
	 * Main text uses 18, read as sp by TextView.setTextSize. The sub text gets 18 * 2 / 3 = 12.
	 */
	private int _textSize;

	/**
	 * Read only while a row is being built, so changing them later leaves existing rows as they
	 * are.
	 */
	private int _celColor;
	private int _selectColor;
	private int _textColor;
	private ArrayList<ALListItem> _items;
	private Context _context;

	// カスタムアダプタークラス(ListViewのためのアダプター)の作成
	public ALListBaseAdapter() {
		super();
		init();
	}

	private void init() {

		_items = new ArrayList<ALListItem>();
		_isSubText = false;
		_selectColor = Color.BLUE;
		_textColor = Color.BLACK;
		_celColor = Color.WHITE;
		_textSize = 18;
	}

	/**
	 * The given list is shared, not copied, and the list view is told to reload.
	 */
	public void setItems(ArrayList<ALListItem> items) {
		_items = null;
		_items = items;
		notifyDataSetChanged();
	}

	/**
	 * No notification is sent here; the view updates on its next refresh.
	 */
	public void addItem(ALListItem item) {
		_items.add(item);
	}
	
	public ArrayList<ALListItem> getItems()
	{
		return _items;
	}

	public void setVisibleSubText(boolean b) {
		_isSubText = b;
	}

	public void setSelectColor(int color) {
		_selectColor = color;
	}

	public void setTextColor(int color) {
		_textColor = color;
	}

	public void setCellColor(int color) {
		_celColor = color;
	}

	public int getCount() {
		return _items.size();
	}

	public Object getItem(int position) {
		return _items.get(position);
	}

	/**
	 * The id is simply the position.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The first call stores the parent's context, which is then used to create every row view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// リストデータの取得

		ALListItem item = _items.get(position);
		// ビュー生成用のコンテキストは親ビューから取得
		if (_context == null && parent != null)
			_context = parent.getContext();
		// 画像・テキスト設定用のレイアウトを作成
		if (convertView == null) {
			// リスト用のレイアウト
			LinearLayout layout = new LinearLayout(_context);
			layout.setPadding(10, 10, 10, 10);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			// The first matching state wins, so pressed and selected are added before enabled,
			// which would otherwise cover them.
			StateListDrawable sld = new StateListDrawable();
			int[] pressed = new int[] {
				android.R.attr.state_pressed
			};
			sld.addState(pressed, new ColorDrawable(_selectColor));
			int[] selected = new int[] {
				android.R.attr.state_selected
			};
			sld.addState(selected, new ColorDrawable(_selectColor));
			int[] enabled = new int[] {
				android.R.attr.state_enabled
			};
			sld.addState(enabled, new ColorDrawable(_celColor));
			layout.setBackgroundDrawable(sld);
			convertView = layout;
			// 一旦、スペースを確保（想定画像サイズが120)
			ImageView iv = new ImageView(this._context);
			iv.setTag(ICON_TAG);
			iv.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
			layout.addView(iv);
			// いったんlayout縦向き
			LinearLayout layoutText = new LinearLayout(_context);
			layoutText.setBackgroundColor(Color.WHITE);
			layoutText.setPadding(10, 10, 10, 10);
			layoutText.setOrientation(LinearLayout.VERTICAL);
			layoutText.setGravity(Gravity.CENTER_VERTICAL);
			// Overrides the white above with a fully transparent colour, leaving the cell's state
			// colour visible.
			layoutText.setBackgroundColor(Color.argb(0, 255, 255, 255));
			layout.addView(layoutText);
			// 縦LinearLayoutのメインText
			TextView tv = new TextView(_context);
			tv.setTag(TEXT_TAG);
			tv.setTextColor(_textColor);
			tv.setTextSize(_textSize);
			tv.setBackgroundColor(Color.argb(0, 255, 255, 255));
			layoutText.addView(tv);
			// 縦LinearLayoutのサブText

			TextView subTv = new TextView(_context);
			subTv.setTag(SUB_TEXT_TAG);
			subTv.setTextColor(_textColor);
			subTv.setTextSize(_textSize * 2 / 3);
			subTv.setBackgroundColor(Color.argb(0, 255, 255, 255));
			layoutText.addView(subTv);
		}

		// Binding happens on each call, so values from a recycled row's earlier item are always
		// replaced.
		ImageView imageView = (ImageView) convertView.findViewWithTag(ICON_TAG);
		Bitmap bmp = item.getIcon();
		if (bmp != null) {
			imageView.setImageBitmap(bmp);
			imageView.setVisibility(View.VISIBLE);
		} else {
			// With no icon the image view takes no space at all.
			imageView.setVisibility(View.GONE);
		}
		// TextViewを取得してデータをセット
		String text = item.getText();
		((TextView) convertView.findViewWithTag(TEXT_TAG)).setText(text);
		// サブテキスト
		TextView textView = (TextView) convertView.findViewWithTag(SUB_TEXT_TAG);
		// Switched off means GONE. Switched on without sub text means INVISIBLE, so the row keeps
		// the sub-text height.
		if (_isSubText == false) {
			textView.setVisibility(View.GONE);
		} else {
			String text2 = item.getSubText();
			if (text2 != null) {
				textView.setText(text2);
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;

	}

}
