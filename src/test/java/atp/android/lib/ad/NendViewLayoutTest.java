package atp.android.lib.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import net.nend.android.NendAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
        // Density 2: 640 x 200 px is 320 x 100 dp.
        layout.setAdView(640, 200);
        NendAdView ad = (NendAdView) layout.getChildAt(0);
        assertEquals("Key320_100", ReflectionHelpers.getField(layout, "_key"));
        assertEquals(2, (int) ReflectionHelpers.getField(ad, "spotId"));
        assertEquals("placeholder-nend-320-100", ReflectionHelpers.getField(ad, "apiKey"));
        View placeholder = ((ViewGroup) ad).getChildAt(0);
        assertTrue(placeholder.performClick());
        assertEquals(1, clicks[0]);

        // A later size reuses the view; the copy picks the largest size that fits as well.
        layout.setAdView(1600, 200);
        assertEquals("Key728_90", ReflectionHelpers.getField(layout, "_key"));
        assertEquals(1, layout.getChildCount());
        CopyOfALNendViewLayout copy = new CopyOfALNendViewLayout(activity);
        copy.setAdView(620, 600);
        assertEquals("Key300_250", ReflectionHelpers.getField(copy, "_key"));
        copy.setAdView(100, 40);
        assertEquals("Key320_50", ReflectionHelpers.getField(copy, "_key"));
    }
}
