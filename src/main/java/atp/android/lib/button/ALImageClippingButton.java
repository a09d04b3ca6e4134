/*
 * Makes the inherited clipping image view act as a button. While it is pressed, a blurred, tinted
 * copy of its bitmap is drawn over the parent's rendering, using the inherited _cutX, _cutY, _cutW
 * and _cutH values. Every setBitmap overload ends in the three-argument form, which hands the
 * image to the parent and then rebuilds the overlay from the inherited _bitmap. The view is its
 * own touch listener: onTouch tracks _isTouch and calls the stored click listener on release, but
 * there is no disabled rendering.
 */
package atp.android.lib.button;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import atp.android.lib.imageview.ALImageClippingView;
import atp.android.lib.source.ALGlobal;
import atp.android.lib.source.ALViewGraphics;

public class ALImageClippingButton extends ALImageClippingView implements View.OnTouchListener
{
  private Bitmap   _focusBmp;     ///< フォーカスBitmap
  private boolean  _isTouch;      ///< タッチ

  private int      _focusColor;   ///< フォーカス色
  private float    _gradation;    ///< ブラーの深さ
  
  private OnTouchListener  _touchListener;  ///< タッチリスナー
  private OnClickListener  _clickListener;  ///< クリックリスナー

  public ALImageClippingButton(Context context)
  {
    super(context);
    init();
  }
  public ALImageClippingButton(Context context, AttributeSet attr)
  {
    super(context, attr);
    init();
  }
  public ALImageClippingButton(Context context, AttributeSet attr, int defStyle)
  {
    super(context, attr, defStyle);
    init();
  }

  /**
   * タッチ衝突判定
   * 
   * @param x タッチポイント
   * @param y タッチポイント
   */
  public boolean isConflict(int x, int y)
  {
    // Inclusive bounds: with a height of 50, y 50 is inside and 51 is not.
    if (x < 0)            return false;
    if (x > getWidth())   return false;
    if (y < 0)            return false;
    if (y > getHeight())  return false;
    return true;
  }

  /*
   * 設定系
   */
  public void setBitmap(Bitmap bitmap, int focusColor)
  {
    setBitmap(bitmap, focusColor, this._gradation);
  }
  public void setBitmap(Bitmap bitmap, int focusColor, float gradation)
  {
    // Calls super rather than setBitmap(bitmap), because the override of that method routes back
    // here and would recurse without end.
    super.setBitmap(bitmap);

    this._focusColor = focusColor;
    // Only a positive radius replaces the stored one.
    if (0 < gradation) this._gradation = gradation;

    // Built from the inherited _bitmap as it stands after the parent's setBitmap has run.
    createFocusBitmap(_bitmap);
  }
  public void setBitmap(int id, int focusColor)
  {
    setBitmap(ALGlobal.getBitmapWithResourceID(getContext(), id), focusColor, this._gradation);
  }
  public void setBitmap(int id, int focusColor, float gradation)
  {
    setBitmap(ALGlobal.getBitmapWithResourceID(getContext(), id), focusColor, gradation);
  }
  public void setFocusColor(int color)
  {
    this._focusColor = color;
    createFocusBitmap(this._bitmap);
  }
  public void setGradation(float gradation)
  {
    if (gradation > 0)
    {
      this._gradation = gradation;
      createFocusBitmap(this._bitmap);
    }
  }

  /**
   * フォーカスBitmapの生成
   * 
   * <p>
   * フォーカスBitmapを生成します。<br>
   * </p>
   * 
   * @param bitmap ビットマップ
   */
  private void createFocusBitmap(Bitmap bitmap)
  {
    if (null == bitmap) return;
    
    int offsetXY[] = new int[2];
    Paint paint = new Paint();
    paint.setColor(this._focusColor);
    paint.setMaskFilter(new BlurMaskFilter(this._gradation, BlurMaskFilter.Blur.NORMAL));
    Bitmap bmpGlow = bitmap.extractAlpha(paint, offsetXY);
    this._focusBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas can = new Canvas(this._focusBmp);
    can.drawBitmap(bmpGlow, offsetXY[0], offsetXY[1], paint);
    // The mask is drawn twice into the overlay, doubling its opacity, and draw then paints that
    // overlay once.
    can.drawBitmap(bmpGlow, offsetXY[0], offsetXY[1], paint);
  }

  /**
   * 初期化 
   * 
   * <p>
   * タッチリスナを設定し変数の初期化を行います。<br>
   */
  @Override
  protected void init()
  {
    // Goes through super because the override below only stores a caller's listener.
    super.setOnTouchListener(this);

    this._focusBmp      = null;
    // Clears the inherited bitmap field as well as this class's own state.
    this._bitmap        = null;
    this._touchListener = null;
    this._clickListener = null;
    this._isTouch       = false;

    this._focusColor = Color.argb(80, 0, 0, 0);
    this._gradation  = 15;

    setBackground(null);
  }
  @Override
  public void setBitmap(Bitmap bitmap)
  {
    // Overrides the parent's setter so that any plain bitmap change also gets a focus overlay with
    // the current tint and blur.
    setBitmap(bitmap, this._focusColor, this._gradation);
  }
  @Override
  public void setBitmap(int id)
  {
    setBitmap(ALGlobal.getBitmapWithResourceID(getContext(), id));
  }

  /*
   * タッチイベント処理系
   */
  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    int tX = (int)(event.getX());
    int tY = (int)(event.getY());

    if (null != this._touchListener)  this._touchListener.onTouch(v, event);

    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN   :
        ALGlobal.log("touch down x:" + event.getX() + ", y:" + event.getY());
        this._isTouch = true;
        invalidate();
        break;

      case MotionEvent.ACTION_MOVE   :
        ALGlobal.log("touch move x:" + event.getX() + ", y:" + event.getY());
        // Leaving the bounds ends the press, so a release outside fires no click.
        if (false == isConflict(tX, tY))
        {
          this._isTouch = false;
          invalidate();
        }
        break;

      case MotionEvent.ACTION_UP     :
        ALGlobal.log("touch up x:" + event.getX() + ", y:" + event.getY());
        if (this._isTouch)
        {
          invalidate();
          if (null != this._clickListener) this._clickListener.onClick(v);
        }
        this._isTouch = false;
        break;

      case MotionEvent.ACTION_CANCEL :
        ALGlobal.log("touch cancel x:" + event.getX() + ", y:" + event.getY());
        if (this._isTouch) invalidate();
        this._isTouch = false;
        break;

      default:
    }

    // Consuming each event keeps the rest of the gesture coming to this view.
    return true; // タッチイベント発生
  }
  @Override
  public void setOnTouchListener(OnTouchListener l)
  {
    this._touchListener = l;
  }
  @Override
  public void setOnClickListener(OnClickListener l)
  {
    this._clickListener = l;
  }
  @Override
  public void draw(Canvas canvas)
  {
    // The parent draws first, so the overlay lands on top of it.
    super.draw(canvas);
    
    if (this._isTouch && (null != this._focusBmp))
    {
      // Drawn only while pressed, scaled to the canvas, with the inherited cut fields passed so
      // the overlay uses the same values as the parent's image.
      ALViewGraphics.drawBitmap(canvas, this._focusBmp, 0, 0, canvas.getWidth(), canvas.getHeight(), _cutX, _cutY, _cutW, _cutH);
    }
  }
}
