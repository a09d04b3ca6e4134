/*
 * Exercises the library's GL renderer, texture loading, drawing helpers, surface view and frame
 * thread without a GPU. A dynamic proxy stands in for GL10, recording each call with its numeric
 * arguments as one string and handing out increasing texture names. A shadow of GLUtils keeps a
 * copy of every uploaded bitmap. Stage loads two textures and records each update, render and
 * replayed touch, so one onDrawFrame can be checked both for step order and for the GL calls it
 * makes. A second test runs the frame thread against a view whose requestRender only counts.
 */
package atp.android.lib.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GLTest.RecordingGLUtils.class)
public class GLTest {

    /** Keeps the bitmaps handed to the GPU, which does not exist here. */
    @Implements(GLUtils.class)
    public static class RecordingGLUtils {
        static final List<Bitmap> uploaded = new ArrayList<Bitmap>();

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // A copy, so the test reads the pixels as they were at upload.
            uploaded.add(bitmap.copy(bitmap.getConfig(), false));
        }
    }

    /** A GL10 that records every call as "name args" and hands out texture names from 1. */
    static GL10 recordingGL(final List<String> calls) {
        final int[] next = {1};
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            // glGenTextures(n, textures, offset) gets the next name written at textures[offset],
            // only one slot per call, so successive textures get 1, 2, and so on for the proxy's
            // whole life.
            if (method.getName().equals("glGenTextures")) {
                ((int[]) args[1])[(Integer) args[2]] = next[0]++;
            }
            // args is null for methods without parameters. Only numeric arguments are recorded, so
            // arrays and buffers leave no trace, and glDrawArrays(5, 0, 4) becomes "glDrawArrays 5
            // 0 4".
            if (args != null) {
                for (Object arg : args) {
                    if (arg instanceof Number) {
                        call.append(' ').append(arg);
                    }
                }
            }
            calls.add(call.toString());
            // Every method returns null, so the proxy only suits GL calls that return nothing; one
            // returning a primitive would fail when the null is unboxed.
            return null;
        });
    }

    /** A renderer with two textures that records what it does each frame. */
    static class Stage extends ALGLRenderer {
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        ALGLTexture drum;

        Stage(Activity activity) {
            super(activity);
        }

        public void loadTexture(GL10 gl) {
            // 256 x 256 is already a power of two, while the 100 x 60 bitmap is expected to get a
            // 128-wide texture, as the getTextureWidth assertions show.
            Bitmap square = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            square.eraseColor(Color.RED);
            drum = ALGLGraphics.loadTexture(gl, square, "drum");
            ALGLGraphics.loadTexture(gl, Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888), "stick");
        }

        public void renderMain(GL10 gl) {
            steps.add("render");
            ALGLGraphics.drawTexture(gl, 10, 20, drum);
            ALGLGraphics.fillSquare(gl, 0, 0, 5, Color.BLUE);
        }

        public void update() {
            steps.add("update");
        }

        public void touchEvent(MotionEvent event) {
            steps.add("touch " + event.getAction());
        }
    }

    static MotionEvent event(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 5, 5, 0);
    }

    @Test
    public void rendererLoadsTexturesReplaysTouchesThenUpdatesAndDraws() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<String>();
        GL10 gl = recordingGL(calls);
        Stage stage = new Stage(activity);
        RecordingGLUtils.uploaded.clear();

        // onSurfaceCreated runs loadTexture, after which the textures are reachable by their keys
        // through ALGLTextureManager.
        stage.onSurfaceCreated(gl, null);
        ALGLTexture drum = ALGLTextureManager.getTexture("drum");
        assertEquals(256f, drum.getWidth(), 0);
        assertEquals(256f, drum.getTextureWidth(), 0);
        // (255, 255) is the last pixel of the red square, so the bitmap was uploaded at its full
        // size.
        assertEquals(Color.RED, RecordingGLUtils.uploaded.get(0).getPixel(255, 255));
        ALGLTexture stick = ALGLTextureManager.getTexture("stick");
        assertEquals(100f, stick.getWidth(), 0);
        assertEquals(128f, stick.getTextureWidth(), 0);
        assertTrue(ALGLTextureManager.isKeyRegister("stick"));

        stage.onSurfaceChanged(gl, 320, 480);
        final List<String> taps = new ArrayList<String>();
        // The view queues touches for the renderer and reports down and up to its callback.
        ALGLSurfaceView view = new ALGLSurfaceView(activity);
        view.setRenderer(stage);
        view.setCallback(new ALGLSurfaceView.ALGLSurfaceViewCallback() {
            public void touchDown() {
                taps.add("down");
            }

            public void touchUp() {
                taps.add("up");
            }
        });
        MotionEvent down = event(MotionEvent.ACTION_DOWN);
        view.onTouchEvent(down);
        // The framework reuses an event once the view has handled it.
        down.setAction(MotionEvent.ACTION_MOVE);
        view.onTouchEvent(event(MotionEvent.ACTION_UP));
        // The move after the up and the down after disabling reach neither the callback nor the
        // frame's replayed steps.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE));
        view.setEnabled(false);
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN));
        assertEquals(List.of("down", "up"), taps);

        calls.clear();
        stage.onDrawFrame(gl);
        // Events after an UP in the same frame are dropped.
        assertEquals(List.of("touch 0", "touch 1", "update", "render"), stage.steps);
        // The projection matches the 320 x 480 surface with y running down (bottom 480, top 0) and
        // depth 0 to 100. It is set before the textured quad is drawn as a four-vertex triangle
        // strip (mode 5).
        assertTrue(calls.contains("glOrthof 0.0 320.0 480.0 0.0 0.0 100.0"));
        // 3553 is GL_TEXTURE_2D, bound here with the drum texture's name.
        assertTrue(calls.contains("glBindTexture 3553 " + drum.getTextureID()));
        assertTrue(calls.contains("glDrawArrays 5 0 4"));
        assertTrue(calls.indexOf("glOrthof 0.0 320.0 480.0 0.0 0.0 100.0") < calls.indexOf("glDrawArrays 5 0 4"));

        // A filled polygon takes its colour from the colour array.
        calls.clear();
        // Expected as GL_TRIANGLES (mode 4) with 18 vertices, that is six triangles, with
        // per-vertex colours from the colour array.
        ALGLGraphics.fillPolygon(gl, 50, 50, 6, 10, 1.0f, Color.GREEN);
        assertTrue(calls.contains("glEnableClientState " + GL10.GL_COLOR_ARRAY));
        assertTrue(calls.contains("glDrawArrays 4 0 18"));

        // A new surface drops the old textures before loading again.
        calls.clear();
        stage.onSurfaceCreated(gl, null);
        // Because the proxy records numbers only, "1 0" in both calls means a count of 1 at offset
        // 0.
        assertTrue(calls.containsAll(Arrays.asList("glDeleteTextures 1 0", "glGenTextures 1 0")));
        assertNotNull(ALGLTextureManager.getTexture("drum"));
    }

    @Test
    public void threadRequestsRendersAtItsRateUntilCancelled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] renders = {0};
        GLSurfaceView view = new GLSurfaceView(activity) {
            @Override
            public void requestRender() {
                renders[0]++;
            }
        };
        // 50 is the rate given to the thread; the check below counts 20 ms frames, which is 1000 /
        // 50.
        ALGLThread thread = new ALGLThread(view, 50);
        long start = System.currentTimeMillis();
        thread.start();
        Thread.sleep(300);
        thread.cancel();
        // Joining with a timeout means a thread that ignores cancel fails the isAlive check
        // instead of hanging the test.
        thread.join(1000);
        // Elapsed time includes start-up and join. For 300 ms that is 15 frames, so 7 to 17
        // renders pass, as the long division rounds 15 / 2 down.
        long frames = (System.currentTimeMillis() - start) / 20;
        assertTrue(!thread.isAlive());
        // 20 ms a frame.
        assertTrue(renders[0] + " in " + frames + " frames", renders[0] >= frames / 2 && renders[0] <= frames + 2);
    }
}
