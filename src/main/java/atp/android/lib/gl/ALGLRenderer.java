/*
 * Abstract GLSurfaceView renderer that leaves textures, per-frame state changes, drawing and touch
 * handling to subclasses through four abstract hooks. Touch events are queued by setTouchEvent on
 * the UI thread and drained inside onDrawFrame on the GL thread, so subclasses see them on the
 * same thread that draws. Each frame sets a pixel-space orthographic projection with alpha
 * blending, delivers queued touches, then calls update and renderMain in that order. Surface size
 * from onSurfaceChanged is kept in _width and _height and reused for the viewport and projection
 * of every frame.
 */
package atp.android.lib.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import atp.android.lib.source.ALGlobal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class ALGLRenderer implements GLSurfaceView.Renderer {

    public static int _displayW = 0;
    public static int _displayH = 0;

    protected int _width = 0;
    protected int _height = 0;
    protected Context _context = null;

    /** Filled on the UI thread and drained on the GL thread. */
    private List<MotionEvent> _touchEvent = null;


    public ALGLRenderer(Context context) {
        _context = context;
        _touchEvent = Collections.synchronizedList(new ArrayList<MotionEvent>());
    }


    /**
     * Entries from an earlier surface are removed before loadTexture runs; addTexture returns any
     * entry already stored under a key, so without this step reloading would get the old entries
     * back instead of creating new ones.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        ALGLTextureManager.deleteAll(gl);
        loadTexture(gl);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {

        /** 配列を有効化しておく。 */
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        _width = width;
        _height = height;

        ALGlobal.log("surface width:" + _width + ", height:" + _height);
    }

    public void onDrawFrame(GL10 gl) {
        gl.glClearColor(0, 0, 0, 0);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // _width and _height are still 0 until onSurfaceChanged has run.
        gl.glViewport(0, 0, _width, _height);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top and bottom are swapped so y grows downward in pixels: on a 480x800 surface (0,0) is
        // the top-left corner and (480,800) the bottom-right.
        gl.glOrthof(0, _width, _height, 0, 0, 100);
        gl.glMatrixMode(GL10.GL_MODELVIEW);

        gl.glEnable(GL10.GL_ALPHA_TEST);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glEnable(GL10.GL_LINE_SMOOTH);

        if (_touchEvent != null && _touchEvent.size() > 0) {
            ALGlobal.log("touch num:" + _touchEvent.size());

            // i is never incremented: each pass either removes the event at index 0 or empties the
            // list, so the loop ends. An UP or CANCEL event clears the whole queue, so any events
            // queued after it are dropped without reaching touchEvent.
            for (int i = 0; i < _touchEvent.size(); ) {
                MotionEvent event = _touchEvent.get(i);
                touchEvent(event);

                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    _touchEvent.clear();

                } else {
                    _touchEvent.remove(i);
                }
            }
        }

        update();
        renderMain(gl);
    }

    public void setTouchEvent(MotionEvent event){
        // A copy: the framework recycles the event once the view has handled it.
        _touchEvent.add(MotionEvent.obtain(event));
    }

    /**
     * After this the list is null; onDrawFrame checks for that, but setTouchEvent does not, so
     * touch delivery must stop before release.
     */
    public void release() {
        _touchEvent.clear();
        _touchEvent = null;
        _context = null;
    }

    public abstract void loadTexture(GL10 gl);

    public abstract void renderMain(GL10 gl);

    public abstract void update();

    public abstract void touchEvent(MotionEvent event);

}
