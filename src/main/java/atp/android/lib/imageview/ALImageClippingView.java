/*
 * Shows one cell of a bitmap that has been cut into a grid of _hNum columns by _vNum rows,
 * stretched over the view. setViewSetting and setBitmap each work out the cell size once both the
 * grid and the bitmap are present, so they can be called in either order. setDrawNumber then picks
 * a cell in row-major order and stores its top-left offset. onDraw passes that source rectangle to
 * ALViewGraphics.drawBitmap. The destination is the size from setLayoutParams when positive,
 * otherwise the canvas size.
 */
package atp.android.lib.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import atp.android.lib.source.ALGlobal;
import atp.android.lib.source.ALViewGraphics;

/**
 * @detail ビットマップの一部分をviewに表示させるためのviewクラス
 */
public class ALImageClippingView extends View {
	// --------------------------------
	// それ以外
	protected Bitmap _bitmap; // ビットマップ 

	/**
	 * Destination size taken from the layout params. A value of 0 or less makes onDraw use the
	 * canvas size instead.
	 */
	protected int _canvasW;
	protected int _canvasH;

	// --------------------------------
	// ビットマップ情報
	protected int _cutX; // 切り抜き開始x
	protected int _cutY; // 切り抜き開始y
	/**
	 * Cell size in bitmap pixels, found by integer division. For a bitmap 100 wide split into 3
	 * columns it is 33, so pixel column 99 is never shown.
	 */
	protected int _cutW;
	protected int _cutH;

	// --------------------------------
	// 分割数と表示番号
	private int _vNum;
	/**
	 * Grid counts stay 0 until setViewSetting gets positive values, and onDraw draws nothing while
	 * either is 0.
	 */
	private int _hNum;
	private int _drawNum;
	
	// =============================================================================
	// ALImageClippingViewコンストラクタ
	// =============================================================================
	public ALImageClippingView(Context context) {
		super(context);
		init();
	}
	
	public ALImageClippingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ALImageClippingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	// =============================================================================
	// 公開メソッドインターフェース
	// =============================================================================
	public void setBitmap(int resouceID) {
		Bitmap bmp = ALGlobal.getBitmapWithResourceID(getContext(), resouceID);
		setBitmap(bmp);
	}
	
	public void setBitmap(Bitmap bitmap) {
		_bitmap = bitmap;
		// Checking the counts first prevents division by zero. Until the grid is set, the cell
		// size waits for setViewSetting to fill it in.
		if (_vNum > 0 && _hNum > 0 && _bitmap != null) {
			_cutW = _bitmap.getWidth() / _hNum;
			_cutH = _bitmap.getHeight() / _vNum;
		}
	}
	
	/**
	 * @detail 画像を分割して横何枚縦何枚指定
	 * @param hNum 横の数
	 * @param vNum 縦の数
	 */
	public void setViewSetting(int hNum, int vNum) {
		
		// Zero or negative counts are ignored and the previous grid is kept.
		if (vNum <= 0 || hNum <= 0)
			return;
		
		_vNum = vNum;
		_hNum = hNum;
		
		if (_bitmap != null) {
			_cutW = _bitmap.getWidth() / _hNum;
			_cutH = _bitmap.getHeight() / _vNum;
		}
	}
	
	public void setDrawNumber(int drawNumber) {
		
		// While no grid is set, 0 * 0 = 0 and every number is rejected. The offsets are only
		// recomputed here, so changing the grid or the bitmap later does not move them until this
		// is called again.
		if (drawNumber < 0 || drawNumber >= _vNum * _hNum)
			return;
		if (_bitmap == null)
			return;
		
		_drawNum = drawNumber;
		// Example: a 400x300 bitmap in 4 columns and 3 rows gives 100x100 cells. Number 6 is
		// column 6 % 4 = 2 and row 6 / 4 = 1, so the cut starts at x 200, y 100.
		_cutX = _cutW * (_drawNum % _hNum);
		_cutY = _cutH * (_drawNum / _hNum);
			
		// Requests a redraw so onDraw paints the newly chosen cell.
		invalidate();
	}
	
	public int getDrawNumber() {
		return _drawNum;
	}

	// =============================================================================
	// 非公開メソッドインターフェース
	// =============================================================================
	protected void init() {
		
		setBackgroundColor(Color.TRANSPARENT);
		
		_bitmap = null;
		_vNum = 0;
		_hNum = 0;
		_drawNum = 0;
		_cutX = 0;
		_cutY = 0;
		_cutW = 0;
		_cutH = 0;
		_canvasW = 0;
		_canvasH = 0;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams p) {
		super.setLayoutParams(p);
		
		// MATCH_PARENT and WRAP_CONTENT are negative constants, so with them onDraw falls back to
		// the canvas size.
		_canvasW = p.width;
		_canvasH = p.height;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);

		// Nothing is drawn until both the grid and the bitmap exist.
		if (_vNum <= 0 || _hNum <= 0)
			return;
		
		if (_bitmap == null)
			return;
		
		if (_canvasW > 0 && _canvasH > 0)
			ALViewGraphics.drawBitmap(canvas, _bitmap, 0, 0, _canvasW, _canvasH, _cutX, _cutY, _cutW, _cutH);
		else
			ALViewGraphics.drawBitmap(canvas, _bitmap, 0, 0, canvas.getWidth(), canvas.getHeight(), _cutX, _cutY, _cutW, _cutH);

	}
}
