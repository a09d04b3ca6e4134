/*
 * Checks that the nend ad layout picks an ad size key from its own size in dp, loads a NendAdView
 * with that key's spot ID and API key, and reports taps through its callback. Its private maps and
 * fields are read through ReflectionHelpers, and entries are removed from the maps to test sizes
 * that have no key or no spot ID.
 */
package atp.android.lib.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import net.nend.android.NendAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class NendViewLayoutTest {

    @Test
    public void layoutPicksTheAdForItsWidthLoadsItAndReportsClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] clicks = {0};
        ALNendViewLayout layout = new ALNendViewLayout(activity);
        layout.setALNendViewLayoutCallback(new ALNendViewLayout.ALNendViewLayoutCallback() {
            public void clickNendView() {
                clicks[0]++;
            }
        });
        // Density 2: 640 x 200 px is 320 x 100 dp; the layout asks for its ad once it has its size.
        activity.setContentView(layout, new ViewGroup.LayoutParams(640, 200));
        shadowOf(Looper.getMainLooper()).idle();
        // The layout holds its ad as its first and only child.
        NendAdView ad = (NendAdView) layout.getChildAt(0);
        assertEquals("Key320_100", ReflectionHelpers.getField(layout, "_key"));
        assertEquals(2, (int) ReflectionHelpers.getField(ad, "spotId"));
        assertEquals("placeholder-nend-320-100", ReflectionHelpers.getField(ad, "apiKey"));
        // A tap on the ad, through the window.
        View placeholder = ((ViewGroup) ad).getChildAt(0);
        int[] at = new int[2];
        placeholder.getLocationInWindow(at);
        assertTrue(placeholder.getWidth() > 0 && placeholder.getHeight() > 0);
        // DOWN and then UP at the placeholder's centre, in window coordinates, go through the
        // decor view, so the tap reaches the ad the way a real tap would.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, at[0] + placeholder.getWidth() / 2, at[1] + placeholder.getHeight() / 2, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);

        // An ad that can't be had is reported to the layout.
        NendAdView failing = new NendAdView(activity, 0, "");
        // The layout is the ad's listener, so the layout is what logs the failure.
        failing.setListener(layout);
        failing.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NendAdView.NendError.FAILED_AD_REQUEST, failing.getNendError());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("広告取得失敗")));

        // A later size reuses the view; the copy picks the largest size that fits as well.
        layout.setAdView(1600, 200);
        assertEquals("Key728_90", ReflectionHelpers.getField(layout, "_key"));
        assertEquals(1, layout.getChildCount());
        CopyOfALNendViewLayout copy = new CopyOfALNendViewLayout(activity);
        // 620 by 600 px is 310 by 300 dp, which takes 300 by 250. 100 by 40 px is 50 by 20 dp,
        // which fits no size and still gets Key320_50.
        copy.setAdView(620, 600);
        assertEquals("Key300_250", ReflectionHelpers.getField(copy, "_key"));
        copy.setAdView(100, 40);
        assertEquals("Key320_50", ReflectionHelpers.getField(copy, "_key"));

        // A size whose key or spot ID is missing from the resources gets no ad view, and no crash.
        ALNendViewLayout noKey = new ALNendViewLayout(activity);
        ReflectionHelpers.<HashMap<String, String>>getField(noKey, "_apiKeys").remove("Key320_50");
        noKey.setAdView(100, 40);
        CopyOfALNendViewLayout noSpot = new CopyOfALNendViewLayout(activity);
        ReflectionHelpers.<HashMap<String, Integer>>getField(noSpot, "_spotID").remove("Key300_250");
        noSpot.setAdView(620, 600);
        assertEquals(0, noKey.getChildCount() + noSpot.getChildCount());
        // The first size that has both then gets its ad.
        noSpot.setAdView(640, 200);
        assertEquals(2, (int) ReflectionHelpers.getField(noSpot.getChildAt(0), "spotId"));
    }
}
