/*
 * Static helpers draw lines, rectangles, rounded rectangles, circles, arcs and bitmaps onto a
 * caller's Canvas, all through one shared Paint and a few shared scratch rectangles that
 * checkObjects creates lazily and every call reuses. Each primitive sets up the Paint, draws, then
 * resets it, so a setting made beforehand (such as the alpha set by the *Alpha overloads) lasts
 * only for the next draw. Bitmap overloads fill the scratch cut and draw rectangles and funnel
 * into a gravity-aware drawBitmap, or into drawBitmapRotate, which translates and rotates the
 * canvas around the anchor point. Gradation drawing paints a three-stop gradient mask into an
 * offscreen bitmap, draws the source bitmap through it with SRC_IN, and then draws that offscreen
 * bitmap through the rotate path. Because all state is static and shared, one call must finish
 * before another starts using the buffers.
 */
package atp.android.lib.source;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Xfermode;
import android.view.Gravity;

public class ALViewGraphics {
	/**
	 * Shared paint for every draw; each drawing method resets it after use, so only settings made
	 * just before a draw, such as alpha from the *Alpha overloads, reach that draw.
	 */
	static private Paint _sPaint = null;
	/**
	 * Integer scratch rectangle for drawRect and fillRect, rewritten on each call.
	 */
	static private Rect _sBufRect = null;
	/**
	 * Float scratch rectangle for round rectangles and arcs.
	 */
	static private RectF _sBufRectF = null;
	/**
	 * Scratch draw and cut rectangles: overloads write their int arguments here, and the ALRect
	 * overloads skip copying when they are handed these same objects.
	 */
	static private ALRect _sBufDrawRect = null;
	static private ALRect _sBufCutRect = null;
	/**
	 * Scratch area of the source bitmap that the gradient covers.
	 */
	static private ALRect _sBufGradationRect = null;
	
	/**
	 * One LinearGradient per GradationKind, indexed by getValue(); each spans the unit square and
	 * is stretched by scaling the canvas.
	 */
	static private Shader[] _sShaders = null;
	/**
	 * SRC_IN mode used to keep the bitmap only where the gradient mask has alpha.
	 */
	static private Xfermode _sXfermode = null;
	/**
	 * Offscreen buffer that the gradation mask and masked bitmap are painted into; its size bounds
	 * what a gradation draw can hold, and setDisplaySize replaces it.
	 */
	static private Bitmap _sBmp = null;
	static private Canvas _sCanvas = null;

	/**
	 * Gradient stops: colour ints are ARGB, so the ends are white with zero alpha and the middle
	 * is opaque white, at positions 0, 0.5 and 1, making the mask opaque in the middle and fading
	 * to transparent at both ends.
	 */
	static private int[] _sThreeColors = null;
	static private float[] _sThreePoints = null;
	
	/**
	 * Direction of the gradation mask; each constant's value is its index into _sShaders, so the
	 * order here must match the order the shaders are built in checkObjects.
	 */
	public enum GradationKind {
		HORIZONTAL(0),
		VERTICAL(1),
		DIAGONAL_DOWN(2),
		DIAGONAL_UP(3);
		
		private int _value = 0;
		GradationKind(int value) { _value = value; }
		public int getValue() { return _value; }
	};

	static {
		// Builds the shared objects when the class loads, so the first draw finds them ready.
		checkObjects();
	}

	/**
	 * Drops references to the paint, scratch rectangles, shaders and offscreen buffer; later
	 * drawing calls rebuild them through checkObjects, with the offscreen buffer back at its
	 * default size.
	 */
	static public void release() {
		_sPaint = null;
		_sBufRect = null;
		_sBufRectF = null;
		_sBufDrawRect = null;
		_sBufCutRect = null;
		
		if ( _sShaders != null ) {
			for ( int i = 0; i < _sShaders.length; i++ ) {
				_sShaders[i] = null;
			}
		}
		_sShaders = null;
		_sXfermode = null;
		// recycle frees the bitmap's pixel memory right away instead of waiting for garbage
		// collection.
		if ( _sBmp != null ) {
			_sBmp.recycle();
			_sBmp = null;
		}
		_sCanvas = null;
		
		_sThreeColors = null;
	}
	
	/**
	 * Replaces the offscreen buffer with a w by h ARGB_8888 bitmap, rebinding the existing canvas
	 * when there is one; Bitmap.createBitmap rejects a width or height of zero or less. A
	 * gradation draw keeps only what falls inside this size.
	 */
	static public void setDisplaySize(int w, int h) {
		if ( _sBmp != null ) {
			_sBmp.recycle();
			_sBmp = null;
		}
		
		_sBmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		if ( _sCanvas != null ) {
			_sCanvas.setBitmap(_sBmp);
		} else {
			_sCanvas = new Canvas(_sBmp);
		}
	}
	
	/**
	 * Antialiased stroke of width w; Android centres the stroke on the line, so it extends w/2 to
	 * each side.
	 */
	static public void drawLine(Canvas canvas, int sx, int sy, int ex, int ey, int w, int color) {
		checkObjects();
		
		_sPaint.setStrokeWidth(w);
		_sPaint.setAntiAlias(true);
		_sPaint.setStyle(Style.STROKE);
		_sPaint.setColor(color);
		canvas.drawLine(sx, sy, ex, ey, _sPaint);
		
		_sPaint.reset();
	}
	
	static public void drawRect(Canvas canvas, int x, int y, int w, int h, int lineW, int color) {
		checkObjects();
		
		// When the line is wider than both sides, it is cut to half the larger side. Example: w =
		// 6, h = 4, lineW = 10 gives lineW = 3.
		if ( lineW > w && lineW > h ) {
			if ( w > h ) {
				lineW = w / 2;
			} else {
				lineW = h / 2;
			}
		}
		// The rectangle is inset by half the line width because strokes are centred on the edge;
		// this keeps the stroke inside x..x+w. Example: x = 10, w = 100, lineW = 8 gives left 14
		// and right 106, so the stroke covers 10 to 110. An odd lineW loses its half pixel to
		// integer division.
		_sBufRect.left = x + (lineW / 2);
		_sBufRect.top = y + (lineW / 2);
		_sBufRect.right = x + w - (lineW / 2);
		_sBufRect.bottom = y + h - (lineW / 2);
		
		_sPaint.setStrokeWidth(lineW);
		_sPaint.setAntiAlias(true);
		_sPaint.setStyle(Style.STROKE);
		_sPaint.setColor(color);
		canvas.drawRect(_sBufRect, _sPaint);
		
		_sPaint.reset();
	}
	
	static public void fillRect(Canvas canvas, int x, int y, int w, int h, int color) {
		checkObjects();
		
		// Right and bottom are x + w and y + h, so the fill covers w by h pixels with no inset.
		_sBufRect.left = x;
		_sBufRect.top = y;
		_sBufRect.right = x + w;
		_sBufRect.bottom = y + h;
		
		_sPaint.setAntiAlias(true);
		_sPaint.setStyle(Style.FILL);
		_sPaint.setColor(color);
		canvas.drawRect(_sBufRect, _sPaint);
		
		_sPaint.reset();
	}
	
	/**
	 * Same clamping and half-width inset as drawRect, using the float rectangle that
	 * Canvas.drawRoundRect takes; rx and ry are the corner radii.
	 */
	static public void drawRoundRect(Canvas canvas, int x, int y, int w, int h, float rx, float ry, int lineW, int color) {
		checkObjects();

		if ( lineW > w && lineW > h ) {
			if ( w > h ) {
				lineW = w / 2;
			} else {
				lineW = h / 2;
			}
		}
		_sBufRectF.left = x + (lineW / 2);
		_sBufRectF.top = y + (lineW / 2);
		_sBufRectF.right = x + w - (lineW / 2);
		_sBufRectF.bottom = y + h - (lineW / 2);
		
		_sPaint.setStrokeWidth(lineW);
		_sPaint.setAntiAlias(true);
		_sPaint.setStyle(Style.STROKE);
		_sPaint.setColor(color);
		canvas.drawRoundRect(_sBufRectF, rx, ry, _sPaint);
		
		_sPaint.reset();
	}
	
	static public void fillRoundRect(Canvas canvas, int x, int y, int w, int h, float rx, float ry, int color) {
		checkObjects();

		_sBufRectF.left = x;
		_sBufRectF.top = y;
		_sBufRectF.right = x + w;
		_sBufRectF.bottom = y + h;
		
		_sPaint.setAntiAlias(true);
		_sPaint.setStyle(Style.FILL);
		_sPaint.setColor(color);
		canvas.drawRoundRect(_sBufRectF, rx, ry, _sPaint);
		
		_sPaint.reset();
	}

	static public void drawCircle(Canvas canvas, int cx, int cy, int r, int lineW, int color) {
		checkObjects();
		
		// A line wider than the radius is cut to r / 2. The radius is then reduced by half the
		// line width so the outer edge of the stroke stays at r: r = 20, lineW = 6 draws radius
		// 17, covering 14 to 20.
		if ( lineW > r ) {
			lineW = r / 2;
		}
		_sPaint.setStyle(Style.STROKE);
		_sPaint.setStrokeWidth(lineW);
		_sPaint.setColor(color);
		_sPaint.setAntiAlias(true);
		canvas.drawCircle(cx, cy, r - (lineW / 2), _sPaint);
		
		_sPaint.reset();
	}
	
	static public void fillCircle(Canvas canvas, int cx, int cy, int r, int color) {
		checkObjects();
		
		_sPaint.setStyle(Style.FILL);
		_sPaint.setColor(color);
		_sPaint.setAntiAlias(true);
		canvas.drawCircle(cx, cy, r, _sPaint);
		
		_sPaint.reset();
	}

	/**
	 * cx and cy are the top-left of the oval's bounding box, not its centre, and cw by ch is its
	 * size; line clamping and inset follow drawRect.
	 */
	static public void drawArc(Canvas canvas, int cx, int cy, int cw, int ch, float sr, float er, int lineW, int color) {
		checkObjects();
		
		if ( lineW > cw && lineW > ch ) {
			if ( cw > ch ) {
				lineW = cw / 2;
			} else {
				lineW = ch / 2;
			}
		}
		_sPaint.setStyle(Style.STROKE);
		_sPaint.setStrokeWidth(lineW);
		_sPaint.setColor(color);
		_sPaint.setAntiAlias(true);
		_sBufRectF.left = cx + (lineW / 2);
		_sBufRectF.top = cy + (lineW / 2);
		_sBufRectF.right = cx + cw - (lineW / 2);
		_sBufRectF.bottom = cy + ch - (lineW / 2);
		// The sweep is negated; since Android sweeps clockwise for positive angles, a positive er
		// runs counterclockwise on screen, while sr is passed unchanged. useCenter false draws
		// only the curve.
		canvas.drawArc(_sBufRectF, sr, -er, false, _sPaint);
		
		_sPaint.reset();
	}
	
	static public void fillArc(Canvas canvas, int cx, int cy, int cw, int ch, float sr, float er, int color) {
		checkObjects();
		
		_sPaint.setStyle(Style.FILL);
		_sPaint.setColor(color);
		_sPaint.setAntiAlias(true);
		_sBufRectF.left = cx;
		_sBufRectF.top = cy;
		_sBufRectF.right = cx + cw;
		_sBufRectF.bottom = cy + ch;
		// useCenter true joins the arc to the oval's centre, filling a wedge; the sweep is negated
		// as in drawArc.
		canvas.drawArc(_sBufRectF, sr, -er, true, _sPaint);
		
		_sPaint.reset();
	}
	
	/**
	 * Draws the whole bitmap at its own size with its top-left at x, y.
	 */
	static public void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y) {
		drawBitmap(canvas, bitmap, x, y, bitmap.getWidth(), bitmap.getHeight(), 0, 0, bitmap.getWidth(), bitmap.getHeight(), 51);
	}
	
	/**
	 * Scales the whole bitmap into w by h.
	 */
	static public void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h) {
		drawBitmap(canvas, bitmap, x, y, w, h, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 51);
	}
	
	static public void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int cx, int cy, int cw, int ch) {
		drawBitmap(canvas, bitmap, x, y, w, h, cx, cy, cw, ch, 51);
	}
	
	/**
	 * Loads the int arguments into the shared scratch rectangles and hands those same objects on,
	 * so the ALRect overload skips copying them.
	 */
	static public void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int cx, int cy, int cw, int ch, int gravity) {
		checkObjects();
		
		_sBufCutRect._x = cx;
		_sBufCutRect._y = cy;
		_sBufCutRect._width = cw;
		_sBufCutRect._height = ch;
		
		_sBufDrawRect._x = x;
		_sBufDrawRect._y = y;
		_sBufDrawRect._width = w;
		_sBufDrawRect._height = h;
		
		drawBitmap(canvas, bitmap, _sBufDrawRect, _sBufCutRect, gravity);
	}
	
	/**
	 * Uses the whole bitmap as the source region.
	 */
	static public void drawBitmap(Canvas canvas, Bitmap bitmap, ALRect drawRect, int gravity) {
		checkObjects();

		_sBufCutRect._x = 0;
		_sBufCutRect._y = 0;
		_sBufCutRect._width = bitmap.getWidth();
		_sBufCutRect._height = bitmap.getHeight();
		
		drawBitmap(canvas, bitmap, drawRect, _sBufCutRect, gravity);
	}
	
	/**
	 * When the caller passes its own ALRect, its values are copied in with copy, and the gravity
	 * shift below is written to the scratch rectangle.
	 */
	static public void drawBitmap(Canvas canvas, Bitmap bitmap, ALRect drawRect, ALRect cutRect, int gravity) {
		checkObjects();
		
		if ( drawRect != _sBufDrawRect ) {
			_sBufDrawRect.copy(drawRect);
		}
		if ( cutRect != _sBufCutRect ) {
			_sBufCutRect.copy(cutRect);
		}
		
		// ALGlobal splits gravity into vertical and horizontal parts, which are compared below
		// against the Gravity constants.
		int vertical = ALGlobal.getGravityVertical(gravity);
		int horizontal = ALGlobal.getGravityHorizontal(gravity);
		
		int gx = 0, gy = 0;
		// CENTER_VERTICAL shifts up by half the height and BOTTOM by the full height.
		// CENTER_HORIZONTAL shifts left by half the width and RIGHT by the full width. With w = 100
		// and CENTER_HORIZONTAL, x moves by -50, so the given x becomes the horizontal center. Any
		// other value adds no offset; callers pass 51 (TOP | LEFT) for the unshifted case.
		if ( vertical == Gravity.CENTER_VERTICAL ) {
			gy = -(_sBufDrawRect._height / 2);
		} else if ( vertical == Gravity.BOTTOM ) {
			gy = -_sBufDrawRect._height;
		}
		if ( horizontal == Gravity.CENTER_HORIZONTAL ) {
			gx = -(_sBufDrawRect._width / 2);
		} else if ( horizontal == Gravity.RIGHT ) {
			gx = -_sBufDrawRect._width;
		}
		
		_sBufDrawRect._x = _sBufDrawRect._x + gx;
		_sBufDrawRect._y = _sBufDrawRect._y + gy;
		_sBufDrawRect._width = _sBufDrawRect._width;
		_sBufDrawRect._height = _sBufDrawRect._height;
		
		// The paint may already carry alpha from an *Alpha overload; the reset afterwards clears
		// it, so that alpha covers this one draw.
		_sPaint.setAntiAlias(true);
		// The cut rectangle picks the source pixels and the draw rectangle the destination, so the
		// source is scaled to fit; gravity only moves it.
		canvas.drawBitmap(bitmap, _sBufCutRect.getRect(), _sBufDrawRect.getRect(), _sPaint);
		
		_sPaint.reset();
	}
	
	/**
	 * Sets alpha (0 to 255) on the shared paint, which lasts until drawBitmap resets it after
	 * drawing; the forwarded call then behaves as the plain drawBitmap.
	 */
	static public void drawBitmapAlpha(Canvas canvas, Bitmap bitmap, int x, int y, int alpha) {
		checkObjects();
		_sPaint.setAlpha(alpha);
		drawBitmap(canvas, bitmap, x, y, bitmap.getWidth(), bitmap.getHeight(), 0, 0, bitmap.getWidth(), bitmap.getHeight(), 51);
	}
	
	static public void drawBitmapAlpha(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int alpha) {
		checkObjects();
		_sPaint.setAlpha(alpha);
		drawBitmap(canvas, bitmap, x, y, w, h, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 51);
	}
	
	static public void drawBitmapAlpha(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int cx, int cy, int cw, int ch, int alpha) {
		checkObjects();
		_sPaint.setAlpha(alpha);
		drawBitmap(canvas, bitmap, x, y, w, h, cx, cy, cw, ch, 51);
	}
	
	static public void drawBitmapAlpha(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int cx, int cy, int cw, int ch, int gravity, int alpha) {
		checkObjects();
		_sPaint.setAlpha(alpha);
		
		_sBufCutRect._x = cx;
		_sBufCutRect._y = cy;
		_sBufCutRect._width = cw;
		_sBufCutRect._height = ch;
		
		_sBufDrawRect._x = x;
		_sBufDrawRect._y = y;
		_sBufDrawRect._width = w;
		_sBufDrawRect._height = h;
		
		drawBitmap(canvas, bitmap, _sBufDrawRect, _sBufCutRect, gravity);
	}
	
	static public void drawBitmapAlpha(Canvas canvas, Bitmap bitmap, ALRect drawRect, int gravity, int alpha) {
		checkObjects();
		_sPaint.setAlpha(alpha);

		_sBufCutRect._x = 0;
		_sBufCutRect._y = 0;
		_sBufCutRect._width = bitmap.getWidth();
		_sBufCutRect._height = bitmap.getHeight();
		
		drawBitmap(canvas, bitmap, drawRect, _sBufCutRect, gravity);
	}
	
	/**
	 * Alpha goes on the paint first; the rectangles are copied by the drawBitmap overload it
	 * forwards to.
	 */
	static public void drawBitmapAlpha(Canvas canvas, Bitmap bitmap, ALRect drawRect, ALRect cutRect, int gravity, int alpha) {
		checkObjects();
		_sPaint.setAlpha(alpha);
		
		drawBitmap(canvas, bitmap, drawRect, cutRect, gravity);
	}
	
	/**
	 * Rotates the whole bitmap, scaled into w by h, about x, y with no gravity shift.
	 */
	static public void drawBitmapRotate(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, float rotate) {
		drawBitmapRotate(canvas, bitmap, x, y, w, h, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, 51);
	}
	
	static public void drawBitmapRotate(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, float rotate, int gravity) {
		drawBitmapRotate(canvas, bitmap, x, y, w, h, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, gravity);
	}
	
	/**
	 * Fills the scratch rectangles from the int arguments and passes those same objects on, so no
	 * copy is made.
	 */
	static public void drawBitmapRotate(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int cx, int cy, int cw, int ch, float rotate, int gravity) {
		checkObjects();
		
		_sBufCutRect._x = cx;
		_sBufCutRect._y = cy;
		_sBufCutRect._width = cw;
		_sBufCutRect._height = ch;
		
		_sBufDrawRect._x = x;
		_sBufDrawRect._y = y;
		_sBufDrawRect._width = w;
		_sBufDrawRect._height = h;

		drawBitmapRotate(canvas, bitmap, _sBufDrawRect, _sBufCutRect, rotate, gravity);
	}
	
	static public void drawBitmapRotate(Canvas canvas, Bitmap bitmap, ALRect drawRect, float rotate, int gravity) {
		checkObjects();

		_sBufCutRect._x = 0;
		_sBufCutRect._y = 0;
		_sBufCutRect._width = bitmap.getWidth();
		_sBufCutRect._height = bitmap.getHeight();

		drawBitmapRotate(canvas, bitmap, drawRect, _sBufCutRect, rotate, gravity);
	}
	
	/**
	 * Rotation works by moving the canvas, not the rectangle: save, translate the origin to the
	 * gravity-shifted top-left, rotate about the anchor point, draw at the origin, restore.
	 */
	static public void drawBitmapRotate(Canvas canvas, Bitmap bitmap, ALRect drawRect, ALRect cutRect, float rotate, int gravity) {
		checkObjects();
		
		if ( drawRect != _sBufDrawRect ) {
			_sBufDrawRect.copy(drawRect);
		}
		if ( cutRect != _sBufCutRect ) {
			_sBufCutRect.copy(cutRect);
		}
		
		canvas.save();
		
		int vertical = ALGlobal.getGravityVertical(gravity);
		int horizontal = ALGlobal.getGravityHorizontal(gravity);
		
		int gx = 0, gy = 0;
		if ( vertical == Gravity.CENTER_VERTICAL ) {
			gy = -(_sBufDrawRect._height / 2);
		} else if ( vertical == Gravity.BOTTOM ) {
			gy = -_sBufDrawRect._height;
		}
		if ( horizontal == Gravity.CENTER_HORIZONTAL ) {
			gx = -(_sBufDrawRect._width / 2);
		} else if ( horizontal == Gravity.RIGHT ) {
			gx = -_sBufDrawRect._width;
		}
		// In the translated frame the anchor sits at (-gx, -gy), so the bitmap turns about the
		// given x, y. Example: w = 100, h = 60, CENTER_VERTICAL and CENTER_HORIZONTAL, x = 200, y
		// = 300 gives gx = -50, gy = -30, origin (150, 270) and pivot (50, 30), which is (200,
		// 300) on screen. The angle is negated, so a positive rotate turns counterclockwise.
		canvas.translate(_sBufDrawRect._x + gx, _sBufDrawRect._y + gy);
		canvas.rotate(-rotate, -gx, -gy);
		
		// The translate already placed the bitmap, so it is drawn at the origin with gravity 51 to
		// avoid a second shift.
		_sBufDrawRect._x = 0;
		_sBufDrawRect._y = 0;
				
		drawBitmap(canvas, bitmap, _sBufDrawRect, _sBufCutRect, 51);
		
		// restore undoes the translate and rotate so later draws on this canvas are unaffected; it
		// must pair with the save above.
		canvas.restore();
	}
	
	/**
	 * Alpha set here survives the forwarding until the inner drawBitmap resets the paint.
	 */
	static public void drawBitmapRotateAlpha(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, float rotate, int alpha) {
		checkObjects();
		_sPaint.setAlpha(alpha);
		drawBitmapRotate(canvas, bitmap, x, y, w, h, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, 51);
	}
	
	static public void drawBitmapRotateAlpha(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, float rotate, int gravity, int alpha) {
		checkObjects();
		_sPaint.setAlpha(alpha);
		drawBitmapRotate(canvas, bitmap, x, y, w, h, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, gravity);
	}
	
	static public void drawBitmapRotateAlpha(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int cx, int cy, int cw, int ch, float rotate, int gravity, int alpha) {
		checkObjects();
		_sPaint.setAlpha(alpha);
		
		_sBufCutRect._x = cx;
		_sBufCutRect._y = cy;
		_sBufCutRect._width = cw;
		_sBufCutRect._height = ch;
		
		_sBufDrawRect._x = x;
		_sBufDrawRect._y = y;
		_sBufDrawRect._width = w;
		_sBufDrawRect._height = h;

		drawBitmapRotate(canvas, bitmap, _sBufDrawRect, _sBufCutRect, rotate, gravity);
	}
	
	static public void drawBitmapRotateAlpha(Canvas canvas, Bitmap bitmap, ALRect drawRect, float rotate, int gravity, int alpha) {
		checkObjects();
		_sPaint.setAlpha(alpha);

		_sBufCutRect._x = 0;
		_sBufCutRect._y = 0;
		_sBufCutRect._width = bitmap.getWidth();
		_sBufCutRect._height = bitmap.getHeight();

		drawBitmapRotate(canvas, bitmap, drawRect, _sBufCutRect, rotate, gravity);
	}
	
	/**
	 * Same steps as drawBitmapRotate with the alpha set first; the paint keeps it until the inner
	 * drawBitmap resets it.
	 */
	static public void drawBitmapRotateAlpha(Canvas canvas, Bitmap bitmap, ALRect drawRect, ALRect cutRect, float rotate, int gravity, int alpha) {
		checkObjects();
		_sPaint.setAlpha(alpha);
		
		if ( drawRect != _sBufDrawRect ) {
			_sBufDrawRect.copy(drawRect);
		}
		if ( cutRect != _sBufCutRect ) {
			_sBufCutRect.copy(cutRect);
		}
		
		canvas.save();
		
		int vertical = ALGlobal.getGravityVertical(gravity);
		int horizontal = ALGlobal.getGravityHorizontal(gravity);
		
		int gx = 0, gy = 0;
		if ( vertical == Gravity.CENTER_VERTICAL ) {
			gy = -(_sBufDrawRect._height / 2);
		} else if ( vertical == Gravity.BOTTOM ) {
			gy = -_sBufDrawRect._height;
		}
		if ( horizontal == Gravity.CENTER_HORIZONTAL ) {
			gx = -(_sBufDrawRect._width / 2);
		} else if ( horizontal == Gravity.RIGHT ) {
			gx = -_sBufDrawRect._width;
		}
		canvas.translate(_sBufDrawRect._x + gx, _sBufDrawRect._y + gy);
		canvas.rotate(-rotate, -gx, -gy);
		
		_sBufDrawRect._x = 0;
		_sBufDrawRect._y = 0;
				
		drawBitmap(canvas, bitmap, _sBufDrawRect, _sBufCutRect, 51);
		
		canvas.restore();
	}
	
	/**
	 * Simplest gradation form: the gradient spans the whole bitmap, alpha is 255 and there is no
	 * rotation.
	 */
	static public void drawBitmapGradation(Canvas canvas, Bitmap bitmap, int x, int y, GradationKind kind) {
		drawBitmapGradation(canvas, bitmap, x, y, bitmap.getWidth(), bitmap.getHeight(), 0, 0, bitmap.getWidth(), bitmap.getHeight(), 0, 0, bitmap.getWidth(), bitmap.getHeight(), kind, 255, 0, 51);
	}
	
	static public void drawBitmapGradation(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, GradationKind kind) {
		drawBitmapGradation(canvas, bitmap, x, y, w, h, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 0, 0, bitmap.getWidth(), bitmap.getHeight(), kind, 255, 0, 51);
	}
	
	/**
	 * The gradation area here is the whole bitmap, and rotate is forwarded as the rotation.
	 */
	static public void drawBitmapGradation(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int cx, int cy, int cw, int ch, float rotate, GradationKind kind) {
		drawBitmapGradation(canvas, bitmap, x, y, w, h, cx, cy, cw, ch, 0, 0, bitmap.getWidth(), bitmap.getHeight(), kind, 255, rotate, 51);
	}
	
	static public void drawBitmapGradation(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int cx, int cy, int cw, int ch, int gx, int gy, int gw, int gh, GradationKind kind, float rotate) {
		drawBitmapGradation(canvas, bitmap, x, y, w, h, cx, cy, cw, ch, gx, gy, gw, gh, kind, 255, rotate, 51);
	}
	
	/**
	 * Gravity 51 here, so x and y are used as the top-left.
	 */
	static public void drawBitmapGradation(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int cx, int cy, int cw, int ch, int gx, int gy, int gw, int gh, GradationKind kind, int alpha, float rotate) {
		drawBitmapGradation(canvas, bitmap, x, y, w, h, cx, cy, cw, ch, gx, gy, gw, gh, kind, alpha, rotate, 51);
	}
	
	/**
	 * gx, gy, gw, gh give the area of the bitmap that the gradient covers; cx, cy, cw, ch select
	 * from the offscreen buffer, where that area starts at the origin, so they are buffer
	 * coordinates. The result reaches the target through the rotate path.
	 */
	static public void drawBitmapGradation(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int cx, int cy, int cw, int ch, int gx, int gy, int gw, int gh, GradationKind kind, int alpha, float rotate, int gravity) {
		checkObjects();
		
		// Paint the gradient mask into the offscreen buffer, then draw the bitmap through it (SRC_IN).
		_sCanvas.save();
		// CLEAR sets every pixel to transparent, so no earlier mask or bitmap remains in the
		// buffer.
		_sCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		// Scaling by gw, gh stretches the unit-square shader and the 1 by 1 fillRect over the gw
		// by gh area. Example: gw = 200, gh = 100 with HORIZONTAL gives a mask opaque at x = 100
		// and transparent at x = 0 and x = 200.
		_sCanvas.scale(gw, gh);
		// With kind null no shader is set, so the fillRect paints the area opaque white and the
		// bitmap passes through unfaded.
		if ( kind != null ) {
			_sPaint.setShader(_sShaders[kind.getValue()]);
		}
		// fillRect resets the paint after drawing, which also removes the shader before the
		// xfermode is set.
		fillRect(_sCanvas, 0, 0, 1, 1, Color.WHITE);
		_sCanvas.restore();
		// SRC_IN keeps the bitmap's pixels only where the mask has alpha, scaled by it; the inner
		// drawBitmap resets the paint, clearing the mode.
		_sPaint.setXfermode(_sXfermode);
		// Drawn at -gx, -gy so the gradation area's top-left lands on the buffer origin, under the
		// mask.
		drawBitmap(_sCanvas, bitmap, -gx, -gy, bitmap.getWidth(), bitmap.getHeight());
		
		// Alpha is set after the mask pass so it applies only to the final draw.
		if ( alpha != 255 ) {
			_sPaint.setAlpha(alpha);
		}
		// The masked buffer is drawn to the target; the cut rectangle reads from _sBmp, not from
		// the original bitmap.
		drawBitmapRotate(canvas, _sBmp, x, y, w, h, cx, cy, cw, ch, rotate, gravity);
	}
	
	/**
	 * Source and gradation areas both default to the whole bitmap.
	 */
	static public void drawBitmapGradation(Canvas canvas, Bitmap bitmap, ALRect drawRect, GradationKind kind) {
		checkObjects();
		_sBufCutRect._x = 0;
		_sBufCutRect._y = 0;
		_sBufCutRect._width = bitmap.getWidth();
		_sBufCutRect._height = bitmap.getHeight();
		
		_sBufGradationRect._x = 0;
		_sBufGradationRect._y = 0;
		_sBufGradationRect._width = bitmap.getWidth();
		_sBufGradationRect._height = bitmap.getHeight();
		
		drawBitmapGradation(canvas, bitmap, drawRect, _sBufCutRect, _sBufGradationRect, kind, 255, 51);
	}
	
	/**
	 * The gradation area defaults to the whole bitmap.
	 */
	static public void drawBitmapGradation(Canvas canvas, Bitmap bitmap, ALRect drawRect, ALRect cutRect, GradationKind kind) {
		checkObjects();
		_sBufGradationRect._x = 0;
		_sBufGradationRect._y = 0;
		_sBufGradationRect._width = bitmap.getWidth();
		_sBufGradationRect._height = bitmap.getHeight();
		
		drawBitmapGradation(canvas, bitmap, drawRect, cutRect, _sBufGradationRect, kind, 255, 51);
	}
	
	static public void drawBitmapGradation(Canvas canvas, Bitmap bitmap, ALRect drawRect, ALRect cutRect, ALRect gradationRect, GradationKind kind) {
		drawBitmapGradation(canvas, bitmap, drawRect, cutRect, gradationRect, kind, 255, 51);
	}
	
	static public void drawBitmapGradation(Canvas canvas, Bitmap bitmap, ALRect drawRect, ALRect cutRect, ALRect gradationRect, GradationKind kind, int gravity) {
		drawBitmapGradation(canvas, bitmap, drawRect, cutRect, gradationRect, kind, 255, gravity);
	}
	
	static public void drawBitmapGradation(Canvas canvas, Bitmap bitmap, ALRect drawRect, ALRect cutRect, ALRect gradationRect, GradationKind kind, int alpha, int gravity) {
		checkObjects();
		
		if ( drawRect != _sBufDrawRect ) {
			_sBufDrawRect.copy(drawRect);
		}
		if ( cutRect != _sBufCutRect ) {
			_sBufCutRect.copy(cutRect);
		}
		if ( gradationRect != _sBufGradationRect ) {
			_sBufGradationRect.copy(gradationRect);
		}
		
		int vertical = ALGlobal.getGravityVertical(gravity);
		int horizontal = ALGlobal.getGravityHorizontal(gravity);
		
		int gx = 0, gy = 0;
		if ( vertical == Gravity.CENTER_VERTICAL ) {
			gy = -(_sBufDrawRect._height / 2);
		} else if ( vertical == Gravity.BOTTOM ) {
			gy = -_sBufDrawRect._height;
		}
		if ( horizontal == Gravity.CENTER_HORIZONTAL ) {
			gx = -(_sBufDrawRect._width / 2);
		} else if ( horizontal == Gravity.RIGHT ) {
			gx = -_sBufDrawRect._width;
		}
		
		// The gravity shift is applied here, so the call below goes through the 17-argument
		// overload, which passes gravity 51, and uses rotation 0.
		_sBufDrawRect._x = _sBufDrawRect._x + gx;
		_sBufDrawRect._y = _sBufDrawRect._y + gy;
		_sBufDrawRect._width = _sBufDrawRect._width;
		_sBufDrawRect._height = _sBufDrawRect._height;
		
		// The scratch rectangles are read out as ints before the call, because the inner overloads
		// write the same scratch rectangles again.
		drawBitmapGradation(canvas, bitmap, _sBufDrawRect._x, _sBufDrawRect._y, _sBufDrawRect._width, _sBufDrawRect._height, _sBufCutRect._x, _sBufCutRect._y, _sBufCutRect._width, _sBufCutRect._height, _sBufGradationRect._x, _sBufGradationRect._y, _sBufGradationRect._width, _sBufGradationRect._height, kind, alpha, 0.0f);
	}
	
	/**
	 * Creates each missing shared object; drawing methods reach it, directly or through the
	 * overload they forward to, so drawing works again after release.
	 */
	static private void checkObjects() {
		if ( _sPaint == null ) {
			_sPaint = new Paint();
		}
		
		if ( _sBufRect == null ) {
			_sBufRect = new Rect();
		}
		
		if ( _sBufRectF == null ) {
			_sBufRectF = new RectF();
		}
		
		if ( _sBufDrawRect == null ) {
			_sBufDrawRect = new ALRect();
		}
		
		if ( _sBufCutRect == null ) {
			_sBufCutRect = new ALRect();
		}
		
		if ( _sBufGradationRect == null ) {
			_sBufGradationRect = new ALRect();
		}
		
		// Rewrites the stop colours and positions on every call.
		initThreePoint();
		// Shaders are built only once. Each LinearGradient runs across the unit square: horizontal
		// left to right, vertical top to bottom, diagonal down from top-left to bottom-right,
		// diagonal up from bottom-left to top-right; CLAMP extends the end colours outside it.
		if ( _sShaders == null ) {
			_sThreeColors = new int[] {0xFFFFFF, 0xFFFFFFFF, 0xFFFFFF};
			
			_sShaders = new Shader[4];
			_sShaders[0] = new LinearGradient(0, 0, 1, 0, _sThreeColors, _sThreePoints, TileMode.CLAMP);
			_sShaders[1] = new LinearGradient(0, 0, 0, 1, _sThreeColors, _sThreePoints, TileMode.CLAMP);
			_sShaders[2] = new LinearGradient(0, 0, 1, 1, _sThreeColors, _sThreePoints, TileMode.CLAMP);
			_sShaders[3] = new LinearGradient(0, 1, 1, 0, _sThreeColors, _sThreePoints, TileMode.CLAMP);
		}
		
		if ( _sXfermode == null ) {
			_sXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		}
		
		// Default offscreen size of 720 by 1280 until setDisplaySize sets another; each gradation
		// draw clears the white fill before use.
		if ( _sBmp == null ) {
			_sBmp = Bitmap.createBitmap(720, 1280, Config.ARGB_8888);
			_sCanvas = new Canvas(_sBmp);
			_sCanvas.drawColor(Color.WHITE);
		}
	}
	
	/**
	 * Fills the three-stop colour and position arrays, allocating them only the first time.
	 */
	static private void initThreePoint() {
		if ( _sThreeColors == null ) {
			_sThreeColors = new int[] {0xFFFFFF, 0xFFFFFFFF, 0xFFFFFF};
		} else {
			_sThreeColors[0] = 0xFFFFFF;
			_sThreeColors[1] = 0xFFFFFFFF;
			_sThreeColors[2] = 0xFFFFFF;
		}
		
		if ( _sThreePoints == null ) {
			_sThreePoints = new float[] {0.0f, 0.5f, 1.0f};
        } else {
        	_sThreePoints[0] = 0.0f;
        	_sThreePoints[1] = 0.5f;
        	_sThreePoints[2] = 1.0f;
        }
	}
}
