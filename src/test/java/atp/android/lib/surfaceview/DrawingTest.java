/*
 * Checks the surface-view game loop and the ALViewGraphics drawing helpers with native graphics.
 * Loop is an activity that counts updates, records the threads it runs on and can stall a frame.
 * holderOn fakes a SurfaceHolder that draws into a bitmap and counts locks and posts. The first
 * test plugs that holder into the activity's view, starts the loop through the surface callbacks
 * and checks scaling, pausing, restarting and surface loss. The second draws shapes and bitmaps on
 * a plain canvas and checks pixels, including after the helpers' shared objects are released.
 */
package atp.android.lib.surfaceview;

import static atp.android.lib.Loopback.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.SurfaceHolder;

import atp.android.lib.source.ALRect;
import atp.android.lib.source.ALViewGraphics;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {

    /** A game loop that draws one red square at (10, 10) in background coordinates. */
    public static class Loop extends ALSurfaceViewActivity {
        /**
         * updates counts update calls; drawing collects every thread that ran update, to check how
         * many loops are running.
         */
        final AtomicInteger updates = new AtomicInteger();
        final Set<Thread> drawing = ConcurrentHashMap.newKeySet();
        volatile boolean slow;
        /**
         * inSlowFrame is set before the 100 ms sleep, so the test can act while a frame is still
         * in progress.
         */
        volatile boolean inSlowFrame;

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A 160 by 100 background with no image sets the coordinates draw works in, later
            // scaled onto the surface.
            setBackGroundNoImage(160, 100);
            // 50 frames a second is a frame every 20 ms.
            setFPS(50);
        }

        public void update() {
            updates.incrementAndGet();
            drawing.add(Thread.currentThread());
            if (slow) {
                inSlowFrame = true;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        public void draw(Canvas canvas, int width, int height) {
            // The square covers 10 to 20 on both axes in background coordinates, so 15 is inside
            // it and 25 is outside.
            ALViewGraphics.fillRect(canvas, 10, 10, 10, 10, Color.RED);
        }

        protected void initActivity() {
        }

        protected void onTouchMenuKey() {
        }

        protected void onWindowFocus(int width, int height) {
        }
    }

    /** A surface holder whose canvas draws on a bitmap. */
    static SurfaceHolder holderOn(final Bitmap bitmap, final AtomicInteger locked, final AtomicInteger posted) {
        // A dynamic proxy implements the whole interface: only lockCanvas and unlockCanvasAndPost
        // do anything.
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("lockCanvas")) {
                        locked.incrementAndGet();
                        // Each lock gets a new Canvas over the same bitmap, so every frame draws
                        // onto the one screen image.
                        return new Canvas(bitmap);
                    }
                    if (method.getName().equals("unlockCanvasAndPost")) {
                        posted.incrementAndGet();
                    }
                    // Other methods answer false when they return boolean and null otherwise.
                    return method.getReturnType() == boolean.class ? false : null;
                });
    }

    @Test
    public void loopUpdatesAndDrawsScaledToTheBackground() throws Exception {
        ActivityController<Loop> controller = Robolectric.buildActivity(Loop.class).setup().windowFocusChanged(true);
        final Loop loop = controller.get();
        float scale = loop.getBackGroundScale();
        Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        AtomicInteger locked = new AtomicInteger();
        AtomicInteger posted = new AtomicInteger();
        // The view's holder is replaced before the surface callbacks, so the loop locks and posts
        // through the counting proxy.
        loop._drawView._holder = holderOn(screen, locked, posted);
        loop._drawView.surfaceChanged(loop._drawView._holder, 0, 400, 400);
        loop._drawView.surfaceCreated(loop._drawView._holder);
        // Three posted frames show the loop ran at least three times.
        waitFor(() -> posted.get() >= 3);
        controller.pause();
        // The wait lets any frame already under way finish before the frame count is taken.
        Thread.sleep(100);
        int frames = posted.get();
        assertTrue(loop.updates.get() >= 3);
        // Background point 15 times the scale falls inside the red square once drawing is scaled
        // to the 400 by 400 surface.
        assertEquals(Color.RED, screen.getPixel((int) (15 * scale), (int) (15 * scale)));
        assertEquals(0, screen.getPixel((int) (25 * scale), (int) (25 * scale)));
        Thread.sleep(100);
        // No frames are posted during the second wait, so pausing stopped the loop.
        assertEquals(frames, posted.get());

        // Paused and resumed at once, and started a second time: one loop draws.
        controller.resume();
        controller.pause().resume();
        // startTimer is called again while a loop already runs, to check that this does not add a
        // second loop.
        loop._drawView.startTimer(loop, 50);
        Thread.sleep(200);
        // The thread set is cleared after the loops have settled, so only threads still running
        // update are counted.
        loop.drawing.clear();
        Thread.sleep(200);
        assertEquals(1, loop.drawing.size());

        // The surface goes while a frame is drawn: that frame is posted before it goes.
        loop.slow = true;
        // The surface is taken away while update is sleeping in a slow frame.
        waitFor(() -> loop.inSlowFrame);
        loop._drawView.surfaceDestroyed(loop._drawView._holder);
        // Equal counts show surfaceDestroyed returned only after the frame in progress was posted.
        assertEquals(locked.get(), posted.get());
    }

    static ALRect rect(int x, int y, int w, int h) {
        ALRect rect = new ALRect();
        rect._x = x;
        rect._y = y;
        rect._width = w;
        rect._height = h;
        return rect;
    }

    @Test
    public void viewGraphicsDrawsShapesAndBitmaps() {
        Bitmap target = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        ALViewGraphics.fillRect(canvas, 0, 0, 10, 10, Color.RED);
        assertEquals(Color.RED, target.getPixel(5, 5));
        ALViewGraphics.drawRect(canvas, 20, 0, 20, 20, 2, Color.GREEN);
        // The stroke of 2 covers the left edge at x 20, while the inside at x 30 stays empty.
        assertEquals(Color.GREEN, target.getPixel(20, 10));
        assertEquals(0, target.getPixel(30, 10));
        ALViewGraphics.fillCircle(canvas, 70, 20, 10, Color.BLUE);
        assertEquals(Color.BLUE, target.getPixel(70, 20));
        // (61, 11) is about 12.7 from the centre (70, 20), outside the radius of 10.
        assertEquals(0, target.getPixel(61, 11));

        Bitmap tile = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        tile.eraseColor(Color.BLACK);
        tile.setPixel(0, 0, Color.WHITE);
        // Centred on (50, 50).
        ALViewGraphics.drawBitmap(canvas, tile, rect(50, 50, 10, 20), Gravity.CENTER);
        // A 10 by 20 tile centred on (50, 50) has its top-left corner at (45, 40), where the white
        // pixel lands.
        assertEquals(Color.WHITE, target.getPixel(45, 40));
        ALViewGraphics.drawBitmapAlpha(canvas, tile, 0, 60, 10, 20, 128);
        // Drawn over a clear pixel at alpha 128, the result keeps alpha 128.
        assertEquals(128, Color.alpha(target.getPixel(5, 70)));
        // Turned 90 degrees about its top-left corner: 20 wide, 10 high.
        ALViewGraphics.drawBitmapRotate(canvas, tile, 80, 80, 10, 20, 90);
        assertEquals(Color.BLACK, target.getPixel(85, 75));

        // Released, even twice, the helpers make their shared objects again for the next draw.
        ALViewGraphics.release();
        ALViewGraphics.release();
        ALViewGraphics.drawBitmapAlpha(canvas, tile, 0, 60, 10, 20, 64);
        // Alpha 64 over the earlier 128: 128 plus 64 times (1 minus 128/255) is about 160, which
        // shows the released paint was made again and took the new alpha.
        assertEquals(160, Color.alpha(target.getPixel(5, 70)));
        ALViewGraphics.release();
        ALViewGraphics.drawBitmapRotateAlpha(canvas, tile, 0, 100, 10, 20, 90, 255);
        assertEquals(Color.BLACK, target.getPixel(5, 95));

        Bitmap faded = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        Bitmap white = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        ALViewGraphics.release();
        // The display size is set before the gradation draw, which happens over a freshly released
        // state.
        ALViewGraphics.setDisplaySize(100, 20);
        ALViewGraphics.drawBitmapGradation(new Canvas(faded), white, rect(0, 0, 100, 20), ALViewGraphics.GradationKind.HORIZONTAL);
        // Clear at both ends, opaque in the middle.
        assertTrue(Color.alpha(faded.getPixel(2, 10)) < 20);
        assertTrue(Color.alpha(faded.getPixel(50, 10)) > 240);
        assertTrue(Color.alpha(faded.getPixel(97, 10)) < 20);
    }
}
