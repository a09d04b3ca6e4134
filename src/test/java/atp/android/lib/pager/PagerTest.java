/*
 * Robolectric tests for the pager widgets: Pages is an adapter over a list of strings that makes
 * one TextView per item, and shownPager places it in a pager layout on a live activity with a
 * main-looper handler. shown() finds the page at a position by its left edge, which is a multiple
 * of the pager width, and activeDot reads the dot view's private highlighted index. The tests
 * cover normal order, dot layout for a larger page list, and loop mode with its extra page at each
 * end.
 */
package atp.android.lib.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {

    static class Pages extends ALViewPagerAdapter<String> {
        Pages(Context context) {
            super(context);
            // Three pages, so the dot view is expected to have three dots.
            setArrayList(new ArrayList<String>(Arrays.asList("Don", "Ka", "Su")));
        }

        public View createView(String data, Context context) {
            TextView view = new TextView(context);
            view.setText(data);
            return view;
        }
    }

    static String shown(ALViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Pages sit side by side, page n starting at n times the pager width.
            if (child.getLeft() == position * pager.getWidth()) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    static int activeDot(ALViewPagerLayout layout) {
        // Reads the dot view's private field, since the highlighted index is not exposed.
        return ReflectionHelpers.getField(layout.getALViewPageCountView(), "_activeCounter");
    }

    /** Three pages on a screen, with three dots whatever the kind. */
    static ALViewPagerLayout shownPager(ALViewPager.ALViewPagerKind kind) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ALViewPagerLayout layout = new ALViewPagerLayout(activity);
        activity.setContentView(layout);
        // The handler runs on the main looper, so idle() below runs anything posted to it.
        layout.setALViewPager(new Pages(activity), kind, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, layout.getALViewPageCountView().getMaxCounter());
        return layout;
    }

    @Test
    public void normalPagesInOrderWithTheDotsFollowing() {
        ALViewPagerLayout layout = shownPager(ALViewPager.ALViewPagerKind.NORMAL);
        ALViewPager pager = layout.getALViewPager();
        assertEquals("Don", shown(pager, 0));
        // No smooth scroll, so the page and the dot change after a single idle.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ka", shown(pager, 1));
        assertEquals(1, activeDot(layout));
        // Out of range: nothing moves.
        pager.setCurrentItem(3, false);
        assertEquals(1, pager.getCurrentItem());

        // Pages that come once the dots are laid out: all twelve fit, centred.
        Pages more = new Pages(layout.getContext());
        more.setArrayList(new ArrayList<String>(Collections.nCopies(12, "Don")));
        layout.setALViewPager(more, ALViewPager.ALViewPagerKind.NORMAL, new Handler(Looper.getMainLooper()));
        ALViewPageCountView dots = layout.getALViewPageCountView();
        int rad = ReflectionHelpers.getField(dots, "_circleSize");
        int left = ReflectionHelpers.getField(dots, "_drawPosX");
        // Space to the right of the dots: width minus the left margin, twelve diameters and eleven
        // gaps of 10. Centred means both margins differ by at most one pixel from integer
        // rounding.
        int right = dots.getWidth() - left - (12 * 2 * rad + 11 * 10);
        assertTrue(left > 0 && Math.abs(left - right) <= 1);
        // More dots than their gaps leave room for: the dots shrink to nothing, and the screen
        // goes on.
        dots.setMaxCounter(dots.getWidth() / 5);
        assertEquals(0, (int) ReflectionHelpers.getField(dots, "_circleSize"));
    }

    @Test
    public void loopShowsTheLastPageBeforeTheFirstAndJumpsFromTheFakeEnd() {
        ALViewPagerLayout layout = shownPager(ALViewPager.ALViewPagerKind.LOOP);
        ALViewPager pager = layout.getALViewPager();
        // Loop mode adds a copy of the last page at index 0, so the first real page sits at 1 and
        // "Su" appears before "Don".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Su", shown(pager, 0));
        assertEquals("Don", shown(pager, 1));

        // Scroll onto the fake page before the first: it stands for the last page.
        pager.setCurrentItem(0, true);
        // The dot moves as soon as the scroll starts: page 0 stands for the third page, dot index
        // 2.
        assertEquals(2, activeDot(layout));
        // A smooth scroll advances only as computeScroll runs; the loop steps the clock 50 ms at a
        // time, at most 100 times, until the pager has jumped to 3, the end copy of the last page.
        for (int i = 0; i < 100 && pager.getCurrentItem() != 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager.computeScroll();
        }
        assertEquals(3, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Su", shown(pager, 3));
        assertEquals(2, activeDot(layout));

        // A looping pager whose pages have not come yet shows none.
        Pages none = new Pages(layout.getContext());
        none.setArrayList(new ArrayList<String>());
        layout.setALViewPager(none, ALViewPager.ALViewPagerKind.LOOP, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        // The same pager object is reused by the layout, so its child count drops to 0.
        assertEquals(0, pager.getChildCount());
    }
}
