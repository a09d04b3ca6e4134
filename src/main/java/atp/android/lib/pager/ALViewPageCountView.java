/*
 * Draws a row of filled circles, one per page, with the active index at full radius in the active
 * color and every other index at half radius in the other color. layoutCircles works out the
 * radius and the left offset once the view has a size, and again whenever the count changes. draw
 * reads those cached values together with the active index. setActiveCount and layoutCircles
 * request a redraw; setCountColor does not.
 */
package atp.android.lib.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ALViewPageCountView extends View
{

	private int _countColor;
	private int _activeColor;
	private int _activeCounter;
	private int _maxCounter;
	private int _circleSize;
	/**
	 * Set only by onSizeChanged. Until then draw paints no circles and setMaxCounter skips layout,
	 * because width and height are not yet known.
	 */
	private boolean _canGetSize;
	private Paint _paint;

	private int _drawW;
	private int _drawH;
	
	/**
	 * Left edge of the first circle's box. Circle i is centred at _drawPosX + i * (2r + 10) + r,
	 * so neighbouring boxes sit 10 pixels apart.
	 */
	private int _drawPosX;

	public ALViewPageCountView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		this.init();
	}

	public ALViewPageCountView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.init();
	}

	public ALViewPageCountView(Context context)
	{
		super(context);

		this.init();
	}

	private void init()
	{
		_countColor = Color.DKGRAY;
		_activeColor = Color.WHITE;
		_maxCounter = 0;
		_activeCounter = 0;
		// -1 means no layout has run yet. draw never reads it before _canGetSize is true.
		_circleSize = -1;
		_canGetSize = false;

		_paint = new Paint();
		_paint.setAntiAlias(true);

		_drawW = -1;
		_drawH = -1;
	}

	private void fillCircle(int x, int y, int rad, Canvas c, Paint p, int color)
	{
		p.setStyle(Paint.Style.FILL);
		p.setColor(color);
		c.drawCircle((float) x, (float) y, (float) rad, p);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		_canGetSize = true;

		this.layoutCircles(w, h);
	}

	private void layoutCircles(int w, int h)
	{
		// 全ての円が幅に収まるまで半径を小さくする
		for(int i = 3;;i ++)
		{
			int rad = h / i;

			// Worked example: with w=300, h=30 and 5 circles, i=3 gives rad=10. The row is 2*10*5
			// + 10*4 = 140 wide, so startPos = 150 - 70 = 80, which is positive, so the loop
			// stops.
			int startPos = (w / 2) - (((rad * 2 * _maxCounter) + (10 * (_maxCounter - 1))) / 2);

			// The radius shrinks as h/3, h/4, … until the row fits, or down to zero when the gaps
			// alone are too wide. It is worked out again when the count changes.
			if(0 < startPos || rad == 0)
			{
				_circleSize = rad;
				_drawPosX = startPos;

				invalidate();

				break;
			}
		}

	}

	public void draw(Canvas canvas)
	{
		super.draw(canvas);

		canvas.drawColor(0);

		if(_canGetSize == true && 0 < _maxCounter)
		{
			// 最大数の個数分
			for(int i = 0;i < _maxCounter;i ++)
			{
				// Inactive circles use half the radius but keep the full-size spacing, so the
				// centres do not move when the active index changes.
				if(i == _activeCounter)
				{
					// アクティブカラーのものを書く
					this.fillCircle(_drawPosX + i * (_circleSize * 2 + 10) + _circleSize, this.getHeight() / 2, _circleSize, canvas, _paint, _activeColor);
				}
				else
				{
					// その他カラーのものを書く
					this.fillCircle(_drawPosX + i * (_circleSize * 2 + 10) + _circleSize, this.getHeight() / 2, _circleSize / 2, canvas, _paint, _countColor);
				}
			}
		}
	}

	/**
	 * New colors appear at the next redraw; this method does not request one.
	 */
	public void setCountColor(int activeColor, int otherColor)
	{
		_activeColor = activeColor;
		_countColor = otherColor;
	}

	/**
	 * Negative counts are ignored. An active index past the new count moves to the last dot.
	 */
	public void setMaxCounter(int max)
	{
		if(0 <= max)
		{
			_maxCounter = max;
			// Example: shrinking from 5 to 3 with index 4 active moves the active index to 2. With
			// max 0 the call passes -1, which setActiveCount rejects, so the old index stays.
			if(_maxCounter <= _activeCounter)
			{
				this.setActiveCount(_maxCounter - 1);
			}
			if(_canGetSize == true)
			{
				this.layoutCircles(this.getWidth(), this.getHeight());
			}
		}
	}

	public void setActiveCount(int active)
	{
		// Out-of-range indices are ignored, which includes every index while the count is 0.
		if(0 <= active && active < _maxCounter)
		{
			_activeCounter = active;
			this.invalidate();
		}
	}

	public int getActiveColor()
	{
		return _activeColor;
	}

	public int getCountColor()
	{
		return _countColor;
	}

	public int getMaxCounter()
	{
		return _maxCounter;
	}
}
