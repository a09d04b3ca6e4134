/*
 * Tests how the absolute-layout base screen fits a background picture to the window and places
 * views in the picture's coordinates, and how the splash screen times its move to the next screen.
 * Board counts fits through endLoadBackgroundImage. fitted() sets a background before window focus
 * and checks that fitting waits for focus, and matrix() reads the scale and shift applied to the
 * background picture.
 */
package atp.android.lib.baseactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import atp.android.lib.R;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AbsoluteActivityTest {

    /** A screen with one view placed in background coordinates. */
    public static class Board extends ALAbsoluteActivity {
        /**
         * The number of times endLoadBackgroundImage was called, one per fit of the background.
         */
        int fits;
        View piece;

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            piece = new View(this);
            // The view starts at 10 by 10 px; setAbsoluteLayout later rewrites its size and
            // margins.
            _baseLayout.addView(piece, new FrameLayout.LayoutParams(10, 10));
        }

        public void endLoadBackgroundImage() {
            fits++;
        }

        protected void initActivity() {
        }

        protected void onTouchMenuKey() {
        }

        protected void onWindowFocus(int width, int height) {
        }
    }

    /** A splash screen that moves on to Board. */
    public static class Splash extends ALSplashActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A size without a picture gives the splash something to fit.
            setBackGroundNoImage(320, 480);
        }

        public long setSplashTime() {
            return 500;
        }

        public Class setNextClass() {
            return Board.class;
        }

        protected void initActivity() {
        }
    }

    static Board fitted(Consumer<Board> background) {
        ActivityController<Board> controller = Robolectric.buildActivity(Board.class).setup();
        Board board = controller.get();
        background.accept(board);
        // Before focus, placing a view returns false and nothing has been fitted; focus then
        // triggers exactly one fit.
        assertFalse(board.setAbsoluteLayout(board.piece, 0, 0));
        assertEquals(0, board.fits);
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, board.fits);
        return board;
    }

    static Bitmap bitmap(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    static float[] matrix(Board board) {
        float[] values = new float[9];
        ((ImageView) board.findViewById(R.id.backgroundImage)).getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void backgroundFitsByWidthOrHeightAndPlacesViews() {
        Board wide = fitted(b -> b.setBackGroundImage(bitmap(160, 100)));
        View bg = wide.findViewById(R.id.backgroundImage);
        int w = bg.getWidth();
        int h = bg.getHeight();
        // The window is taller than the 160:100 picture, so width sets the scale and the spare
        // height is split above and below. With w at 1080, the scale is 6.75, the picture is 675
        // high, and marginY is ceil((h - 675) / 2).
        assertTrue(h > w * 100 / 160);
        float scale = w / 160f;
        assertEquals(scale, wide.getBackGroundScale(), 0.0001f);
        assertEquals(0, wide.getBackGroundMarginX());
        assertEquals((int) Math.ceil((h - 100 * scale) / 2), wide.getBackGroundMarginY());
        assertEquals(scale, matrix(wide)[Matrix.MSCALE_X], 0.0001f);
        // The arguments are x, y, width and height in picture units. At scale 6.75 the width is
        // ceil(270) = 270, the left margin is ceil(135) = 135, and the top margin is ceil(67.5) =
        // 68 plus marginY.
        assertTrue(wide.setAbsoluteLayout(wide.piece, 20, 10, 40, 30));
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) wide.piece.getLayoutParams();
        assertEquals((int) Math.ceil(40 * scale), p.width);
        assertEquals((int) Math.ceil(20 * scale), p.leftMargin);
        assertEquals((int) Math.ceil(10 * scale) + wide.getBackGroundMarginY(), p.topMargin);
        // The no-margin variant drops the background margin, so the top margin becomes the scaled
        // y alone.
        assertTrue(wide.setAbsoluteLayoutWithNotMargin(wide.piece, 20, 10));
        assertEquals((int) Math.ceil(10 * scale), p.topMargin);

        Board tall = fitted(b -> b.setBackGroundImage(bitmap(100, 400)));
        // A 100:400 picture is narrower than the window, so height sets the scale and the margin
        // moves to the sides.
        scale = h / 400f;
        assertEquals(scale, tall.getBackGroundScale(), 0.0001f);
        assertEquals(0, tall.getBackGroundMarginY());
        assertEquals((int) Math.ceil((w - 100 * scale) / 2), tall.getBackGroundMarginX());

        // Full screen: the picture covers the window and is cropped; views keep the fit.
        Board cropped = fitted(b -> {
            b.setFullScreen(true);
            b.setBackGroundImage(bitmap(160, 100));
        });
        // Full screen scales to cover the window instead. Height gives the larger ratio here
        // because the window is taller than 160:100, and the overflow is split so the translation
        // is negative. getBackGroundScale still reports the fit.
        float cover = h / 100f;
        assertEquals(cover, matrix(cropped)[Matrix.MSCALE_X], 0.0001f);
        assertEquals((int) Math.ceil((w - 160 * cover) / 2), (int) matrix(cropped)[Matrix.MTRANS_X]);
        assertEquals(w / 160f, cropped.getBackGroundScale(), 0.0001f);

        Board blank = fitted(b -> b.setBackGroundNoImage(320, 200));
        // Without a picture, the given 320 by 200 is used as the background size.
        assertEquals(320, blank.getBackGroundWidth());
        assertEquals(w / 320f, blank.getBackGroundScale(), 0.0001f);

        // No picture yet: nothing to fit until the repeated one comes.
        Board tiled = Robolectric.buildActivity(Board.class).setup().windowFocusChanged(true).get();
        assertEquals(0, tiled.fits);
        // The tile repeats over a 160 by 100 area, and that area is what gets fitted; it shows in
        // the repeat view while the single-picture view is hidden.
        tiled.setBackGroundRepeatImage(bitmap(16, 16), 160, 100);
        assertEquals(1, tiled.fits);
        assertEquals(View.VISIBLE, tiled.findViewById(R.id.backgroundRepeatImage).getVisibility());
        assertEquals(View.INVISIBLE, tiled.findViewById(R.id.backgroundImage).getVisibility());
        assertEquals(w / 160f, tiled.getBackGroundScale(), 0.0001f);

        // A background set once the screen is shown is fitted at once.
        Board late = Robolectric.buildActivity(Board.class).setup().windowFocusChanged(true).get();
        late.setBackGroundImage(bitmap(160, 100));
        assertEquals(1, late.fits);
        assertEquals(w / 160f, late.getBackGroundScale(), 0.0001f);
        // A second background is fitted again straight away, and its size replaces the scale.
        late.setBackGroundNoImage(320, 200);
        assertEquals(2, late.fits);
        assertTrue(late.setAbsoluteLayout(late.piece, 0, 0));
        assertEquals(w / 320f, late.getBackGroundScale(), 0.0001f);
    }

    @Test
    public void splashShowsForItsTimeThenStartsTheNextScreen() {
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        controller.windowFocusChanged(true);
        Splash splash = controller.get();
        // Nothing happens in the first 400 ms; at 500 ms the splash finishes and starts Board.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertEquals(Board.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Closed before its time: the next screen never opens.
        ActivityController<Splash> closed = Robolectric.buildActivity(Splash.class).setup();
        closed.windowFocusChanged(true);
        closed.get().finish();
        // Destroyed before 500 ms, the splash starts nothing, even after the delay has passed.
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }
}
