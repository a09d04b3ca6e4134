/*
 * A rectangle kept as position and size, with getRect converting it to an Android Rect of edges
 * and copy taking all four values from another ALRect.
 */
package atp.android.lib.source;

import android.graphics.Rect;

/*
 *	矩形表示用クラス
 */
public class ALRect {
	
	/*
	 *	変数
	 */
	public int		_x;
	public int		_y;
	public int		_width;
	public int		_height;
	
	/**
	 * getRect fills and returns this one instance, so each call overwrites what an earlier caller
	 * got.
	 */
	private Rect	_rect = new Rect();										//	Rectを返すためのもの。これを登録する
	
	/*
	 *	公開関数
	 */
	public Rect		getRect() {
		_rect.left		= _x;
		_rect.top		= _y;
		_rect.right		= _x + _width;
		_rect.bottom	= _y + _height;
		return _rect;
	}
	
	/*
	 *	拷貝する
	 *		_rect => this
	 */
	public void		copy(ALRect _rect) {
		this._x			= _rect._x;
		this._y			= _rect._y;
		this._width		= _rect._width;
		this._height	= _rect._height;
	}
}
