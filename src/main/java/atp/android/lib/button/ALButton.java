/*
 * Draws a Button as a bitmap scaled to the view, with a blurred, tinted copy of that bitmap laid
 * over it while pressed or when disabled. setBitmap, setFocusColor and setGradation store the
 * image, tint and blur radius and rebuild the overlay through createFocusBitmap. draw then paints
 * the image, the overlay and the Button's own content, in that order. The view registers itself as
 * its own touch listener, so onTouch tracks the pressed state in _isTouch and calls the caller's
 * click listener on release. The public listener setters only store callbacks for onTouch to
 * forward to.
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
import android.view.ViewGroup;
import android.widget.Button;

import atp.android.lib.source.ALGlobal;
import atp.android.lib.source.ALViewGraphics;

/**
 * ボタンベース
 * 
 * <p>
 * ボタンベースクラスです。<br>
 * Bitmapを利用したボタンです。
 * </p>
 */
public class ALButton extends Button implements View.OnTouchListener
{
  private Bitmap   _bitmap;             ///< 表示Bitmap
  private Bitmap   _focusBmp;           ///< フォーカスBitmap
  /**
   * Mirrors the enabled state for draw and isEnabled; setEnabled keeps it in step and init resets
   * it to true.
   */
  private boolean  _isEnable;           ///< 有効無効
  /**
   * Set from ACTION_DOWN until release, cancel or a move outside the bounds; draw shows the
   * pressed overlay, and ACTION_UP fires a click, only while it is set.
   */
  private boolean  _isTouch;            ///< タッチ

  private int      _focusColor;         ///< フォーカス色
  /**
   * Blur radius passed to BlurMaskFilter; the setters accept only values above zero.
   */
  private float    _gradation;          ///< ブラーの深さ

  /**
   * Stored by the overridden setters and called from onTouch; not registered with the platform.
   */
  private OnTouchListener _touchListener;  ///< タッチリスナー
  private OnClickListener _clickListener;  ///< クリックリスナー

  private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

  /**
   * コンストラクタ
   * 
   * <p>
   * コンストラクの中ではinitをコールするだけです。<br>
   * A layout's android:enabled is applied again after init, which resets the flag.
   */
  public ALButton(Context context)
  {
    super(context);
    init();
  }
  public ALButton(Context context, AttributeSet attr)
  {
    super(context, attr);
    init();
    if (attr != null) setEnabled(attr.getAttributeBooleanValue(ANDROID_NS, "enabled", true));
  }
  public ALButton(Context context, AttributeSet attr, int defStyle)
  {
    super(context, attr, defStyle);
    init();
    if (attr != null) setEnabled(attr.getAttributeBooleanValue(ANDROID_NS, "enabled", true));
  }

  /**
   * 初期化 
   * 
   * <p>
   * タッチリスナを設定し変数の初期化を行います。<br>
   */
  public void init()
  {
    // Registers through super because the override below only stores a caller's listener, and the
    // view must stay its own platform listener for onTouch to run.
    super.setOnTouchListener(this);

    this._focusBmp      = null;
    this._bitmap        = null;
    this._touchListener = null;
    this._clickListener = null;
    this._isEnable      = true;
    this._isTouch       = false;

    // Default tint: black at alpha 80 of 255, about 31% opaque.
    this._focusColor = Color.argb(80, 0, 0, 0);
    this._gradation  = 15;

    // super.draw runs after the bitmap is painted and draws the background, so the background must
    // be transparent or it would hide the image.
    setBackgroundColor(Color.TRANSPARENT);
  }


  /*
   * 設定系
   */
  /**
   * 表示Bitmapを設定 
   * 
   * @param bitmap ビットマップ
   */
  public void setBitmap(Bitmap bitmap)
  {
    setBitmap(bitmap, this._focusColor, this._gradation);
  }
  /**
   * 表示Bitmapとフォーカス色を設定 
   * 
   * @param bitmap ビットマップ
   * @param focusColor フォーカス色
   */
  public void setBitmap(Bitmap bitmap, int focusColor)
  {
    setBitmap(bitmap, focusColor, this._gradation);
  }
  /**
   * 表示Bitmapを設定 
   * 
   * @param bitmap ビットマップ
   * @param focusColor フォーカスカラー
   * @param gradation フォーカス濃度
   */
  public void setBitmap(Bitmap bitmap, int focusColor, float gradation)
  {
    this._focusColor = focusColor;
    // Non-positive radii are ignored and the previous blur is kept, e.g. a gradation of 0 leaves
    // 15 after init.
    if (gradation > 0) this._gradation = gradation;

    this._bitmap = bitmap;
    createFocusBitmap(this._bitmap);
    invalidate();
  }
  /**
   * 表示Bitmapを設定
   * 
   * @param id リソースID
   */
  public void setBitmap(int id)
  {
    setBitmap(ALGlobal.getBitmapWithResourceID(getContext(), id));
  }
  /**
   * 表示Bitmapとフォーカス色を設定 
   * 
   * @param id リソースID
   * @param focusColor フォーカスカラー
   */
  public void setBitmap(int id, int focusColor)
  {
    setBitmap(ALGlobal.getBitmapWithResourceID(getContext(), id), focusColor, this._gradation);
  }
  /**
   * 表示Bitmapを設定
   * 
   * @param id リソースID
   * @param focusColor フォーカスカラー
   * @param gradation フォーカス濃度
   */
  public void setBitmap(int id, int focusColor, float gradation)
  {
    setBitmap(ALGlobal.getBitmapWithResourceID(getContext(), id), focusColor, gradation);
  }

  /**
   * フォーカス色を設定
   * 
   * @param color フォーカスカラー
   */
  public void setFocusColor(int color)
  {
    this._focusColor = color;
    createFocusBitmap(this._bitmap);
  }
  /**
   * フォーカス濃度設定 
   * 
   * @param gradation フォーカスの濃さ深さ
   */
  public void setGradation(float gradation)
  {
    if (gradation > 0)
    {
      this._gradation = gradation;
      createFocusBitmap(this._bitmap);
    }
  }
  

  @Override
  public boolean isEnabled()
  {
    return this._isEnable;
  }

  /**
   * タッチ衝突判定
   * 
   * @param x タッチポイント
   * @param y タッチポイント
   */
  protected boolean isConflict(int x, int y)
  {
    // Bounds are inclusive: with a width of 100, x values 0 and 100 count as inside, while -1 and
    // 101 do not.
    if (x < 0)            return false;
    if (x > getWidth())  return false;
    if (y < 0)            return false;
    if (y > getHeight()) return false;
    return true;
  }


  /*
   * Bitmap処理系
   */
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
    // A null bitmap returns early, so any previous _focusBmp stays in place.
    if (null == bitmap) return;

    int offsetXY[] = new int[2];
    Paint paint = new Paint();
    paint.setColor(this._focusColor);
    paint.setMaskFilter(new BlurMaskFilter(this._gradation, BlurMaskFilter.Blur.NORMAL));
    // extractAlpha returns the blurred alpha mask, which the blur makes larger than the source,
    // and writes into offsetXY where its corner sits relative to the source.
    Bitmap bmpGlow = bitmap.extractAlpha(paint, offsetXY);
    // Drawing the mask at that offset into a bitmap the size of the source lines the glow up with
    // the image and crops whatever spreads past its edges; the paint's color supplies the tint.
    this._focusBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas can = new Canvas(this._focusBmp);
    can.drawBitmap(bmpGlow, offsetXY[0], offsetXY[1], paint);
  }


  /*
   * タッチイベント処理系
   */
  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    int tX = (int)(event.getX());
    int tY = (int)(event.getY());

    ALGlobal.log("touch x:" + event.getX() + ", y:" + event.getY());

    // The caller's listener sees every event first, and its return value is ignored.
    if (null != this._touchListener) this._touchListener.onTouch(v, event);

    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN   :
      {
        this._isTouch = true;
        invalidate();
      }
      break;

      case MotionEvent.ACTION_MOVE   :
      {
        // Leaving the bounds cancels the press, so a later ACTION_UP fires no click.
        if (false == isConflict(tX, tY))
        {
          this._isTouch = false;
          invalidate();
        }
      }
      break;

      case MotionEvent.ACTION_UP     :
      {
        // A click fires only if the press stayed inside the bounds through every move.
        if (this._isTouch)
        {
          invalidate();
          if (null != this._clickListener) this._clickListener.onClick(v);
        }
        this._isTouch = false;
      }
      break;

      case MotionEvent.ACTION_CANCEL :
      {
        if (this._isTouch) invalidate();
        this._isTouch = false;
      }
      break;

      default:
    }

    // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this view after ACTION_DOWN.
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
  public void setEnabled(boolean enabled)
  {
    // Updates the platform flag as well, then redraws so the overlay matches the new state.
    super.setEnabled(enabled);
    this._isEnable = enabled;
    invalidate();
  }
  @Override
  public void draw(Canvas canvas)
  {
    ViewGroup.LayoutParams param = getLayoutParams();

    if (null != this._bitmap)
    {
      // Positive LayoutParams sizes are explicit pixel sizes; MATCH_PARENT and WRAP_CONTENT are
      // negative constants, so those cases fall back to the canvas size.
      if ((0 < param.width) && (0 < param.height))
      {
        ALViewGraphics.drawBitmap(canvas, this._bitmap, 0, 0, param.width, param.height);
      }
      else
      {
        ALViewGraphics.drawBitmap(canvas, this._bitmap,
            0, 0, canvas.getWidth(), canvas.getHeight());
      }
    }

    if (this._isEnable)
    {
      if (this._isTouch && (null != this._focusBmp))
      {
        if ((0 < param.width) && (0 < param.height))
        {
          // The focus bitmap is painted twice when pressed, stacking its alpha so the press looks
          // darker than the single layer drawn when disabled.
          ALViewGraphics.drawBitmap(canvas, this._focusBmp, 0, 0, param.width, param.height);
          ALViewGraphics.drawBitmap(canvas, this._focusBmp, 0, 0, param.width, param.height);
        }
        else
        {
          ALViewGraphics.drawBitmap(canvas, this._focusBmp,
              0, 0, canvas.getWidth(), canvas.getHeight());
          ALViewGraphics.drawBitmap(canvas, this._focusBmp,
              0, 0, canvas.getWidth(), canvas.getHeight());
        }
      }
    }
    else
    {
      // A disabled view shows one overlay layer whether or not it is touched.
      if (null != this._focusBmp)
      {
        if ((0 < param.width) && (0 < param.height))
        {
          ALViewGraphics.drawBitmap(canvas, this._focusBmp, 0, 0, param.width, param.height);
        }
        else
        {
          ALViewGraphics.drawBitmap(canvas, this._focusBmp,
              0, 0, canvas.getWidth(), canvas.getHeight());
        }
      }
    }

    // Drawn last so the Button's text sits on top of the image and the overlay.
    super.draw(canvas);
  }
}
