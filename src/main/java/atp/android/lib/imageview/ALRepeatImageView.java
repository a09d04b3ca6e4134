/*
 * Tiles a bitmap over a display rectangle, scaled by _scale, with the tiles shifted so any
 * overhang is shared equally on both sides. It then paints black bars outside that rectangle.
 * setBitmap and setDisplaySize each recompute the tile counts and shift from whichever values are
 * already stored, and onDraw reads them.
 */
package atp.android.lib.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import atp.android.lib.source.ALGlobal;

public class ALRepeatImageView extends View{

	private Paint _paint;
	private Bitmap _bitmap;
	private Rect _bmpRect;
	private Rect _drawRect;

	
	/**
	 * Display rectangle: its origin is the width of the left bar or the height of the top bar
	 * painted in onDraw.
	 */
	private int _dx;
	private int _dy;
	private int _dw;
	private int _dh;
	/**
	 * Number of tiles across and down.
	 */
	private int _lx;
	private int _ly;
	/**
	 * Amount the tiling is moved left and up to centre it.
	 */
	private int _disX;
	private int _disY;
	
	private float _scale;
	
	// =============================================================================
	// ALRepeatImageViewコンストラクタ
	// =============================================================================
	public ALRepeatImageView(Context context) {
		super(context);
		init();
	}
	
	public ALRepeatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ALRepeatImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void init(){
		_paint = new Paint();
		_bmpRect = new Rect();
		_drawRect = new Rect();
		
		_bitmap = null;
		_scale = 1.0f;
	}
	
	public void setBitmap(Bitmap bmp)
	{
		// Expects a non-null bitmap; its size is read right away.
		_bitmap = bmp;
		
		_bmpRect.left = 0;
		_bmpRect.top = 0;
		_bmpRect.right =  _bitmap.getWidth();
		_bmpRect.bottom = _bitmap.getHeight();
		
		// Example: display width 1000 with a bitmap 300 wide gives ceil(3.33) = 4 tiles. The
		// overflow is 4 * 300 - 1000 = 200, so at scale 1 the shift is 100. Before setDisplaySize
		// the width is 0, giving 0 tiles and nothing drawn.
		_lx = (int) Math.ceil((float)_dw / (float)(_bitmap.getWidth()));
		_ly = (int) Math.ceil((float)_dh / (float)(_bitmap.getHeight()));
		_disX = (int) ((_bitmap.getWidth() * _lx - _dw) / 2 * _scale);
		_disY = (int) ((_bitmap.getHeight() * _ly - _dh) / 2 * _scale);
	}
	
	public void setBitmap(int bmp)
	{
		Bitmap bmpRes = ALGlobal.getBitmapWithResourceID(getContext(), bmp);
		setBitmap(bmpRes);
	}
	
	public void setDisplaySize(int x, int y, int w, int h, float scale)
	{
		_dx = x;
		_dy = y;
		_dw = w;
		_dh = h;
		_scale = scale;
		
		if (_bitmap != null)
		{
			// Recomputed only when a bitmap is present, so the two setters can be called in either
			// order.
			_lx = (int) Math.ceil((float)_dw / (float)(_bitmap.getWidth() ));
			_ly = (int) Math.ceil((float)_dh / (float)(_bitmap.getHeight()));
			_disX = (int) ((_bitmap.getWidth() * _lx - _dw) / 2 * scale);
			_disY = (int) ((_bitmap.getHeight() * _ly - _dh) / 2 * scale);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// White fills any gap the tiles leave before the bars are painted.
		canvas.drawColor(Color.WHITE);
		
		if(_bitmap != null){
			// Tiles are drawn at the scaled size, while the tile counts above use the unscaled
			// bitmap size.
			int tmpW = (int)(_bitmap.getWidth() * _scale);
			int tmpH = (int)(_bitmap.getHeight() * _scale);
			for (int y = 0; y < _ly; y++)
			{
				for (int x = 0; x < _lx; x++)
				{
					_drawRect.left = _dx + tmpW * x - _disX;
					_drawRect.top = _dy +  tmpH * y - _disY;
					_drawRect.right = _drawRect.left + tmpW;
					_drawRect.bottom = _drawRect.top + tmpH;
					// The whole bitmap (_bmpRect) is stretched into each tile rectangle.
					canvas.drawBitmap(_bitmap,_bmpRect, _drawRect, null);
				}
			}
		}
		

		_paint.setColor(Color.BLACK);
		
		// With _dy 0, bars _dx wide are painted at the left and right edges. Otherwise bars _dy
		// high are painted at the top and bottom.
		if (_dy == 0)
		{
			canvas.drawRect(0, 0, _dx, canvas.getHeight(), _paint);
			canvas.drawRect(canvas.getWidth() - _dx, 0, canvas.getWidth(), canvas.getHeight(), _paint);
		}
		else
		{
			canvas.drawRect(0, 0, canvas.getWidth(), _dy, _paint);
			canvas.drawRect(0, canvas.getHeight() - _dy, canvas.getWidth(),canvas.getHeight(), _paint);
		}
	}
}
