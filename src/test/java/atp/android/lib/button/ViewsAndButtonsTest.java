/*
 * Renders the library's image views and buttons into bitmaps with Robolectric's native graphics,
 * then checks pixels and click counts. drawn measures and lays out a view at an exact size and
 * draws it into a fresh ARGB bitmap. sheet builds a four-cell colour grid for the clipping views,
 * and touch dispatches one motion event at given coordinates. The tests check four things: the
 * image view reports its size, the repeating view tiles inside a display rectangle with black bars
 * around it, the clipping views pick a cell by number, and buttons darken while pressed and click
 * only on an enabled release inside.
 */
package atp.android.lib.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import atp.android.lib.imageview.ALImageClippingView;
import atp.android.lib.imageview.ALImageView;
import atp.android.lib.imageview.ALRepeatImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsAndButtonsTest {

    /**
     * The view is laid out again on every call, so it can be drawn repeatedly after its state
     * changes. The bitmap starts fully transparent, so pixels the view leaves untouched read as 0.
     */
    static Bitmap drawn(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A 2 x 2 sheet of 10 px cells: red, green / blue, yellow. */
    static Bitmap sheet() {
        Bitmap sheet = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sheet);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setColor(colors[i]);
            // Cell i sits at column i % 2 and row i / 2, each 10 px square; for i = 2 (blue) that
            // is x 0 to 10 and y 10 to 20.
            canvas.drawRect(i % 2 * 10, i / 2 * 10, i % 2 * 10 + 10, i / 2 * 10 + 10, paint);
        }
        return sheet;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0. The event is recycled
        // right after dispatch, so a view cannot keep it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void imageViewsReportSizeTileAndClip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> sizes = new ArrayList<String>();
        ALImageView image = new ALImageView(activity);
        // The callback sees the first layout as a change from 0 x 0 to 30 x 20, and it fires only
        // once.
        image.setCallback((w, h, oldw, oldh) -> sizes.add(w + "x" + h + " from " + oldw + "x" + oldh));
        drawn(image, 30, 20);
        assertEquals(List.of("30x20 from 0x0"), sizes);

        // Tiles of 10 px at scale 1 over (10, 0, 40 x 20); black bars of 10 px to the sides.
        ALRepeatImageView repeat = new ALRepeatImageView(activity);
        Bitmap tile = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        tile.eraseColor(Color.BLUE);
        tile.setPixel(0, 0, Color.RED);
        repeat.setBitmap(tile);
        repeat.setDisplaySize(10, 0, 40, 20, 1.0f);
        Bitmap tiled = drawn(repeat, 60, 20);
        // x 5 and x 55 fall in the bars left of 10 and right of 50. x 10 and x 40 are the first
        // columns of tiles starting there, and y 0 and y 10 are tile rows, so those pixels show
        // the tile's red corner; (45, 15) lies inside a tile away from that corner.
        assertEquals(Color.BLACK, tiled.getPixel(5, 5));
        assertEquals(Color.BLACK, tiled.getPixel(55, 5));
        assertEquals(Color.RED, tiled.getPixel(10, 0));
        assertEquals(Color.RED, tiled.getPixel(40, 10));
        assertEquals(Color.BLUE, tiled.getPixel(45, 15));

        ALImageClippingView clip = new ALImageClippingView(activity);
        clip.setBitmap(sheet());
        // A 2 x 2 grid over the sheet, with draw numbers counted from 0 left to right, then down:
        // 3 is yellow and 1 is green, each scaled to fill the 20 x 20 view.
        clip.setViewSetting(2, 2);
        clip.setDrawNumber(3);
        assertEquals(Color.YELLOW, drawn(clip, 20, 20).getPixel(10, 10));
        clip.setDrawNumber(1);
        assertEquals(Color.GREEN, drawn(clip, 20, 20).getPixel(3, 17));
        // 4 is past the last cell of a 2 x 2 grid, so the number is expected to stay at the
        // previous 1.
        clip.setDrawNumber(4);
        assertEquals(1, clip.getDrawNumber());
        // The sheet taken away: nothing is drawn.
        clip.setBitmap(null);
        // 0 is the untouched transparent pixel of the fresh bitmap.
        assertEquals(0, drawn(clip, 20, 20).getPixel(3, 17));
    }

    @Test
    public void buttonsShowThePressAndClickOnlyOnAReleaseInside() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        final int[] clicks = {0};

        ALButton button = new ALButton(activity);
        Bitmap face = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.WHITE);
        // The second argument is the colour laid over the face while pressed; half-opaque black
        // lowers the white face's red channel.
        button.setBitmap(face, Color.argb(160, 0, 0, 0));
        root.addView(button, new FrameLayout.LayoutParams(40, 40));
        button.setOnClickListener(v -> clicks[0]++);
        // The idle colour at the centre is kept to compare against the pressed, released and
        // disabled states.
        int idle = drawn(button, 40, 40).getPixel(20, 20);
        touch(button, MotionEvent.ACTION_DOWN, 20, 20);
        int pressed = drawn(button, 40, 40).getPixel(20, 20);
        assertTrue(Color.red(pressed) < Color.red(idle));
        touch(button, MotionEvent.ACTION_UP, 20, 20);
        assertEquals(1, clicks[0]);
        assertEquals(idle, drawn(button, 40, 40).getPixel(20, 20));

        touch(button, MotionEvent.ACTION_DOWN, 20, 20);
        // Moving to x 90, outside the 40 px button, before the release means no click.
        touch(button, MotionEvent.ACTION_MOVE, 90, 20);
        touch(button, MotionEvent.ACTION_UP, 90, 20);
        assertEquals(1, clicks[0]);

        button.setEnabled(false);
        // Disabled, the button is drawn differently from idle, and a full press and release adds
        // no click.
        assertNotEquals(idle, drawn(button, 40, 40).getPixel(20, 20));
        touch(button, MotionEvent.ACTION_DOWN, 20, 20);
        touch(button, MotionEvent.ACTION_UP, 20, 20);
        assertEquals(1, clicks[0]);
        // Disabled in its layout: it stays disabled.
        ALButton off = new ALButton(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.enabled, "false").build());
        assertFalse(off.isEnabled());

        ALImageClippingButton clipButton = new ALImageClippingButton(activity);
        clipButton.setBitmap(sheet(), Color.argb(160, 0, 0, 0));
        clipButton.setViewSetting(2, 2);
        // Draw number 2 is the blue cell, so the idle centre is pure blue and the pressed overlay
        // lowers its blue channel.
        clipButton.setDrawNumber(2);
        clipButton.setOnClickListener(v -> clicks[0]++);
        int blue = drawn(clipButton, 20, 20).getPixel(10, 10);
        assertEquals(Color.BLUE, blue);
        touch(clipButton, MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(Color.blue(drawn(clipButton, 20, 20).getPixel(10, 10)) < Color.blue(blue));
        touch(clipButton, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(2, clicks[0]);
        touch(clipButton, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving to y 50 leaves the 20 px button, so the release adds no click.
        touch(clipButton, MotionEvent.ACTION_MOVE, 10, 50);
        touch(clipButton, MotionEvent.ACTION_UP, 10, 50);
        assertEquals(2, clicks[0]);
    }
}
