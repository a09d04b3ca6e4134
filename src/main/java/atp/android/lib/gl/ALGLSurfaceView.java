/*
 * GLSurfaceView with a transparent surface placed above other windows, which passes every touch to
 * its ALGLRenderer and reports touch down and up to an optional callback. The renderer is captured
 * in setRenderer, and setEnabled controls whether touches are forwarded at all.
 */
package atp.android.lib.gl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ALGLSurfaceView extends GLSurfaceView {

    /** レンダリングを行う */
    private ALGLRenderer _renderer = null;

    private ALGLSurfaceViewCallback _callback = null;

    private boolean _isEnabled = true;

    public interface ALGLSurfaceViewCallback {
        public void touchDown();

        public void touchUp();
    }


    public ALGLSurfaceView(Context context) {
        super(context);
        getHolder().setFormat(PixelFormat.TRANSPARENT); // ピクセルフォーマットを透過に
        setZOrderOnTop(true); // サーフェスを一番上に

        _isEnabled = true;
        _callback = null;
    }

    public ALGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().setFormat(PixelFormat.TRANSPARENT); // ピクセルフォーマットを透過に
        setZOrderOnTop(true); // サーフェスを一番上に

        _isEnabled = true;
        _callback = null;
    }

    /**
     * Returns true even when disabled or without a renderer, so the view still consumes the
     * gesture; in that case the event is simply ignored. The renderer gets every action, while the
     * callback hears only DOWN and UP or CANCEL.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if(_isEnabled && _renderer != null){
            _renderer.setTouchEvent(event);

            if(_callback != null){
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    _callback.touchDown();

                }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    _callback.touchUp();

                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    _callback.touchUp();
                }
            }
        }
        return true;
    }

    /**
     * Any Renderer still renders, but only an ALGLRenderer is kept for touch forwarding.
     */
    public void setRenderer(Renderer renderer){
        super.setRenderer(renderer);
        if(renderer instanceof ALGLRenderer){
            _renderer = (ALGLRenderer)renderer;
        }
    }

    /**
     * The flag is kept here as well as passed to the superclass, because onTouchEvent reads
     * _isEnabled.
     */
    public void setEnabled(boolean activate){
        _isEnabled = activate;
        super.setEnabled(activate);
    }

    public void setCallback(ALGLSurfaceViewCallback callback){
        _callback = callback;
    }

}
