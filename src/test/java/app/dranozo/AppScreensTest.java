/*
 * Robolectric tests of the title screen (MainActivity) and the drum game screen (SubActivity):
 * layout scaled from background coordinates, touch and click handling, sounds and vibration,
 * analytics hits and the dialog helper. Each test opens screens through shown(), drives views with
 * touch() and reads positions through placed(). Screen qualifiers set partway through a test apply
 * to the screens shown after them. Analytics hits collect in the tracker's shared sent-hit list,
 * so it is emptied before every test.
 */
package app.dranozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import atp.android.lib.source.ALGlobal;

import com.google.analytics.tracking.android.EasyTracker;

import jp.co.cayto.appc.sdk.android.AppCMoveIconView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    @Before
    public void clearHits() {
        EasyTracker.getTracker().getSentHits().clear();
    }

    /**
     * Screens place their views only once the window has focus, so focus is given and posted
     * main-looper work is drained before the activity is returned. SubActivity also comes through
     * here because it is a MainActivity.
     */
    static <T extends MainActivity> T shown(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event at (1, 1), which lies inside any laid-out view; it is recycled after
        // dispatch because obtain() takes it from a pool.
        MotionEvent e = MotionEvent.obtain(now, now, action, 1, 1, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static ViewGroup.MarginLayoutParams placed(View v) {
        return (ViewGroup.MarginLayoutParams) v.getLayoutParams();
    }

    @Test
    public void titleScreenFitsBackgroundPlacesButtonsAndStartsGame() {
        MainActivity title = shown(MainActivity.class);
        assertEquals(1080, title.getBackGroundWidth());
        assertEquals(2000, title.getBackGroundHeight());
        float scale = title.getBackGroundScale();
        View bg = title.findViewById(R.id.backgroundImage);
        // The background is 1080 by 2000 design units, and the scale is the smaller of the two
        // ratios so the whole picture fits: a 1080 by 1000 view gives min(1.0, 0.5) = 0.5.
        assertEquals(Math.min(bg.getWidth() / 1080f, bg.getHeight() / 2000f), scale, 0.0001f);

        View start = title.findViewById(R.id.start_off);
        ViewGroup.MarginLayoutParams p = placed(start);
        // Sizes are design units times scale, rounded up, and positions add the background's
        // margin. At scale 0.5, Start is ceil(300) = 300 wide, with a left margin of ceil(120) =
        // 120 plus marginX.
        assertEquals((int) Math.ceil(600 * scale), p.width);
        assertEquals((int) Math.ceil(240 * scale) + title.getBackGroundMarginX(), p.leftMargin);
        assertEquals((int) Math.ceil(1350 * scale) + title.getBackGroundMarginY(), p.topMargin);

        View ads = title.findViewById(R.id.buttonAdList);
        assertEquals(p.leftMargin, placed(ads).leftMargin);
        assertEquals((int) Math.ceil(1630 * scale) + title.getBackGroundMarginY(), placed(ads).topMargin);

        // Holding Ads disables Start until Ads is released, while pressing Start itself leaves
        // Start enabled.
        touch(ads, MotionEvent.ACTION_DOWN);
        assertFalse(start.isEnabled());
        touch(ads, MotionEvent.ACTION_UP);
        assertTrue(start.isEnabled());
        touch(start, MotionEvent.ACTION_DOWN);
        assertTrue(start.isEnabled());

        assertTrue(start.performClick());
        Intent next = shadowOf(title).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(EasyTracker.getTracker().getSentHits().contains("event:ui_action/buttonClick/start/1"));

        // A screen taller than the background: Ads stays below Start, centred as Start is.
        RuntimeEnvironment.setQualifiers("w360dp-h800dp-xxhdpi");
        MainActivity tall = shown(MainActivity.class);
        assertTrue(tall.getBackGroundMarginY() > 0);
        p = placed(tall.findViewById(R.id.start_off));
        ViewGroup.MarginLayoutParams q = placed(tall.findViewById(R.id.buttonAdList));
        assertEquals(p.leftMargin, q.leftMargin);
        // Ads keeps Start's left edge and begins no higher than Start's bottom edge.
        assertTrue(q.topMargin >= p.topMargin + p.height);
    }

    @Test
    public void adListButtonOpensTheAdList() {
        MainActivity title = shown(MainActivity.class);
        title.findViewById(R.id.buttonAdList).performClick();
        Intent next = shadowOf(title).getNextStartedActivity();
        // The ad list opens as a VIEW intent carrying a URI for the system to handle, and the
        // click is logged as ad_title.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertNotNull(next.getData());
        assertTrue(EasyTracker.getTracker().getSentHits().contains("event:ui_action/buttonClick/ad_title/1"));
    }

    @Test
    public void gameScreenDrumsLightUpVibrateAndPlayTheirSoundsInTurn() {
        SubActivity game = shown(SubActivity.class);
        // The game screen reuses the title layout with Start and Ads hidden.
        assertEquals(View.GONE, game.findViewById(R.id.start_off).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.buttonAdList).getVisibility());
        float scale = game.getBackGroundScale();
        ImageView big = game.findViewById(R.id.drum_big);
        assertEquals((int) Math.ceil(529 * scale), placed(big).width);

        ShadowSoundPool pool = shadowOf(game.sp);
        // Pressing a drum swaps in its lit picture, widens it from 529 to 569 design units,
        // vibrates and plays its sound; release restores the idle picture and width.
        touch(big, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.drum_big_on, shadowOf(big.getDrawable()).getCreatedFromResId());
        assertEquals((int) Math.ceil(569 * scale), placed(big).width);
        assertEquals((int) Math.ceil(30 * scale) + game.getBackGroundMarginX(), placed(big).leftMargin);
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) game.getSystemService(android.content.Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertTrue(pool.wasResourcePlayed(R.raw.taiko1));
        touch(big, MotionEvent.ACTION_UP);
        assertEquals(R.drawable._drum_big_off, shadowOf(big.getDrawable()).getCreatedFromResId());
        assertEquals((int) Math.ceil(529 * scale), placed(big).width);
        // Big-drum presses cycle through three sounds, taiko1, taiko1_2 and taiko1_3, after which
        // its counter is back at 0. CANCEL ends a press just as UP does.
        touch(big, MotionEvent.ACTION_DOWN);
        assertTrue(pool.wasResourcePlayed(R.raw.taiko1_2));
        touch(big, MotionEvent.ACTION_CANCEL);
        touch(big, MotionEvent.ACTION_DOWN);
        assertTrue(pool.wasResourcePlayed(R.raw.taiko1_3));
        touch(big, MotionEvent.ACTION_UP);
        assertEquals(0, game.sound1PlayNumber);

        ImageView small = game.findViewById(R.id.drum_small);
        touch(small, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.drum_small_on, shadowOf(small.getDrawable()).getCreatedFromResId());
        assertEquals((int) Math.ceil(456 * scale), placed(small).width);
        assertTrue(pool.wasResourcePlayed(R.raw.taiko2));
        touch(small, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.drum_small_off, shadowOf(small.getDrawable()).getCreatedFromResId());
        // One small-drum press leaves its counter at 1.
        assertEquals(1, game.sound2PlayNumber);

        LinearLayout strip = game.findViewById(R.id.adLayout);
        // The ad strip holds an AppC moving-icon view as its first child.
        assertTrue(strip.getChildAt(0) instanceof AppCMoveIconView);

        game.findViewById(R.id.return_on).performClick();
        assertTrue(game.isFinishing());

        // At a scale other than 1 the icon view still fills the scaled strip.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxxhdpi");
        strip = shown(SubActivity.class).findViewById(R.id.adLayout);
        assertEquals(1383, strip.getWidth());
        // At xxxhdpi the icon view is sized to match the strip exactly.
        assertEquals(strip.getWidth(), strip.getChildAt(0).getWidth());
        assertEquals(strip.getHeight(), strip.getChildAt(0).getHeight());
    }

    @Test
    public void gameScreenReleasesItsSoundsWhilePaused() {
        // Built directly rather than through shown(), so the controller stays at hand for pause
        // and resume.
        ActivityController<SubActivity> controller = Robolectric.buildActivity(SubActivity.class).setup();
        controller.windowFocusChanged(true);
        SubActivity game = controller.get();
        controller.pause();
        // Pausing releases the SoundPool and clears the field; resuming creates a new one.
        assertNull(game.sp);
        // A tap while paused still lights the drum but plays nothing.
        touch(game.findViewById(R.id.drum_big), MotionEvent.ACTION_DOWN);
        assertEquals(0, game.sound1PlayNumber);
        controller.resume();
        assertNotNull(game.sp);
    }

    @Test
    public void analyticsSendsPageNamesAndNothingInDebugMode() {
        // Showing each screen sends its page view, and the game screen also sends an ad_game
        // event.
        shown(MainActivity.class);
        shown(SubActivity.class);
        List<String> hits = EasyTracker.getTracker().getSentHits();
        assertTrue(hits.contains("view:title_page"));
        assertTrue(hits.contains("view:game_page"));
        assertTrue(hits.contains("event:ui_action/buttonClick/ad_game/1"));

        hits.clear();
        // Marking the app debuggable makes the next screen start in debug mode, where no hits are
        // sent. The finally block clears the flag and runs the check again, so later tests do not
        // start in debug mode.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            shown(MainActivity.class).findViewById(R.id.start_off).performClick();
            assertTrue(ALGlobal.isDebugMode());
            assertTrue(hits.isEmpty());
        } finally {
            RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
            ALGlobal.checkDebugMode(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void makeDialogBuildsOkAndCancel() {
        MainActivity title = shown(MainActivity.class);
        // A one-element array lets the anonymous listener record the click.
        final boolean[] ok = {false};
        AlertDialog dialog = Standard.makeDialog(title, "Quit?", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                ok[0] = true;
            }
        }, "Yes", "No").show();
        // The negative button dismisses the dialog without calling the listener; the looper is
        // idled so the dismissal takes effect before it is checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(ok[0]);
        // The dialog is shown again to check that the positive button runs the listener.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ok[0]);
        assertEquals("Quit?", shadowOf(dialog).getMessage());
    }
}
