/*
 * Checks the background-music screens, the looping music player and the sound-effect manager under
 * Robolectric. The first test walks a shared track through a top screen, a screen it starts and
 * the top screen's finish, then checks that muted and self-owned tracks stay off. The second
 * drives one music player through start, stop and release, reading its private player by
 * reflection. The third swaps in a SoundPool shadow that hands out numbered streams and can refuse
 * to play, so success flags and stream stops can be counted.
 */
package atp.android.lib.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import atp.android.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    /** The top screen, whose music all screens share. */
    public static class Top extends ALBgmTopActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The track is marked as shared by every screen (ALL_ACTIVITY) and is read from the
            // asset "bgm/setting.ini".
            setBGMState(ALSoundBGMManager.BGMState.ALL_ACTIVITY, "bgm/setting.ini");
        }

        protected void initActivity() {
        }

        protected void onTouchMenuKey() {
        }

        protected void onFirstWindowFocus(int width, int height) {
        }
    }

    /** A screen started from the top one. */
    public static class Next extends ALBgmBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The state comes from music(), so Alone changes it with one override and inherits the
            // rest of this screen.
            setBGMState(music(), "bgm/setting.ini");
        }

        ALSoundBGMManager.BGMState music() {
            return ALSoundBGMManager.BGMState.ALL_ACTIVITY;
        }

        protected void initActivity() {
        }

        protected void onTouchMenuKey() {
        }

        protected void onFirstWindowFocus(int width, int height) {
        }
    }

    /** A screen with music of its own, which it lets go. */
    public static class Alone extends Next {
        @Override
        ALSoundBGMManager.BGMState music() {
            return ALSoundBGMManager.BGMState.ONLY_ACTIVITY;
        }
    }

    @Before
    public void mediaInfo() {
        // Every data source the shadow player sees reports a 1000 ms length and no preparation
        // delay, so the players in these tests can be started without waiting.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void sharedMusicPlaysAcrossScreensUntilTheTopScreenFinishes() {
        ActivityController<Top> top = Robolectric.buildActivity(Top.class).setup();
        // Sound is allowed before the window gets focus, because focus is the point in this
        // sequence where the music is expected to be playing.
        top.get().setCanPlayBGM(true);
        top.windowFocusChanged(true);
        assertTrue(top.get().isBGMPlaying());

        top.get().startNextActivity(Next.class);
        // startNextActivity starts Next for a result, so the intent is read from that record and
        // handed to Next unchanged.
        Intent started = shadowOf(top.get()).getNextStartedActivityForResult().intent;
        // Top pauses before Next is created, in the order Android uses, so the handover is checked
        // with the track owned by a paused screen.
        top.pause();
        ActivityController<Next> next = Robolectric.buildActivity(Next.class, started).setup();
        next.windowFocusChanged(true);
        assertTrue(next.get().isBGMPlaying());
        next.get().finish();
        next.pause().stop().destroy();
        // Once Next is destroyed and Top resumes, the same shared track is still playing.
        top.resume().windowFocusChanged(true);
        assertTrue(top.get().isBGMPlaying());

        top.get().finish();
        top.pause();
        // Pausing a finishing top screen stops the shared track.
        assertFalse(top.get().isBGMPlaying());
        top.stop().destroy();
        // Destroying the top screen clears the static manager, so the quiet Top below starts with
        // none.
        assertNull(ALBgmBaseActivity.s_bgmManager);

        // With sound off the music does not start.
        ActivityController<Top> quiet = Robolectric.buildActivity(Top.class).setup();
        // With sound turned off before focus, focus does not start the track.
        quiet.get().setCanPlayBGM(false);
        quiet.windowFocusChanged(true);
        assertFalse(quiet.get().isBGMPlaying());
        quiet.get().finish();
        quiet.pause().stop().destroy();

        // A screen's own music, let go, is not set up again when the screen comes back.
        ActivityController<Alone> alone = Robolectric.buildActivity(Alone.class).setup();
        alone.windowFocusChanged(true);
        // Switching the screen to NON_BGM lets its own track go.
        alone.get().setBGMState(ALSoundBGMManager.BGMState.NON_BGM);
        alone.pause().resume().windowFocusChanged(true);
        // The pause, resume and focus cycle must not rebuild the manager that was let go.
        assertNull(alone.get()._bgmManager);
    }

    @Test
    public void rawMusicPlaysInALoop() {
        ALSoundBGM bgm = new ALSoundBGM();
        // start returns true when it begins playback of the given raw resource.
        assertTrue(bgm.start(RuntimeEnvironment.getApplication(), R.raw.taiko1));
        assertTrue(bgm.isPlaying());
        // The private field _bgm holds the MediaPlayer, which is read here to check looping and,
        // later, the shadow state.
        MediaPlayer player = ReflectionHelpers.getField(bgm, "_bgm");
        assertTrue(player.isLooping());
        // The same sound again while it plays: nothing to do.
        assertFalse(bgm.start(RuntimeEnvironment.getApplication(), R.raw.taiko1));
        // Stopped, it is ready at once to play again, and does.
        bgm.stop();
        // After stop the player is left PREPARED, which is why the next start can play at once.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState());
        assertTrue(bgm.start(RuntimeEnvironment.getApplication(), R.raw.taiko1));
        assertTrue(bgm.isPlaying());
        bgm.release();
        assertFalse(bgm.isPlaying());
        // Released, the same sound starts anew.
        assertTrue(bgm.start(RuntimeEnvironment.getApplication(), R.raw.taiko1));
        bgm.release();
    }

    /**
     * A sound pool that can be made to refuse to play, as SoundPool does with stream id 0; each
     * playback gets its own stream id, and the streams stopped are kept.
     */
    @Implements(android.media.SoundPool.class)
    public static class FullPool extends ShadowSoundPool {
        /**
         * The fields are static so the shadow, which the test never holds, and the test share
         * them; while full is true, _play returns 0 as a refusal.
         */
        static boolean full;
        static final List<Integer> played = new ArrayList<Integer>();
        static final List<Integer> stopped = new ArrayList<Integer>();

        @Implementation
        protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
            if (full) {
                return 0;
            }
            super._play(soundID, leftVolume, rightVolume, priority, loop, rate);
            // Stream ids count up from 100, so the first play gets 100, the second 101, and so on.
            played.add(100 + played.size());
            return played.get(played.size() - 1);
        }

        @Implementation
        protected void stop(int streamID) {
            // stop only records the stream id it was given.
            stopped.add(streamID);
        }
    }

    @Test
    @Config(shadows = FullPool.class)
    public void soundEffectsLoadPlayAndRelease() {
        ALSoundEffectManager effects = new ALSoundEffectManager();
        effects.loadSoundEffect(RuntimeEnvironment.getApplication(), R.raw.taiko2);
        effects.loadSoundEffect(RuntimeEnvironment.getApplication(), R.raw.taiko1);
        SoundPoolHolder pool = new SoundPoolHolder(effects);
        assertTrue(effects.play(RuntimeEnvironment.getApplication(), R.raw.taiko2));
        // The base shadow's _play, called above, is what records the resource for
        // wasResourcePlayed.
        assertTrue(shadowOf(pool.get()).wasResourcePlayed(R.raw.taiko2));
        // A sound the pool can't play reports false.
        FullPool.full = true;
        // A refused play returns false and adds nothing to played.
        assertFalse(effects.play(RuntimeEnvironment.getApplication(), R.raw.taiko2, 1.0f, 1.0f));
        FullPool.full = false;
        assertTrue(effects.play(RuntimeEnvironment.getApplication(), R.raw.taiko1, 1.0f, 1.0f));
        assertTrue(effects.play(RuntimeEnvironment.getApplication(), R.raw.taiko2));
        // Not loaded: nothing plays.
        assertTrue(effects.play(RuntimeEnvironment.getApplication(), R.raw.taiko1_2));
        assertFalse(shadowOf(pool.get()).wasResourcePlayed(R.raw.taiko1_2));
        // Every stream played is stopped.
        effects.stop();
        // Traced: taiko2 got 100, the refused call got none, taiko1 got 101, taiko2 again got 102,
        // and taiko1_2 got none, so three streams.
        assertEquals(3, FullPool.played.size());
        // stop stops every stream the manager started, in the order they were played.
        assertEquals(FullPool.played, FullPool.stopped);
        effects.release();
        // release sets the pool field to null.
        assertNull(pool.get());
    }

    static class SoundPoolHolder {
        final ALSoundEffectManager effects;

        SoundPoolHolder(ALSoundEffectManager effects) {
            this.effects = effects;
        }

        android.media.SoundPool get() {
            // The field is read on every call rather than once, so this sees the null left by
            // release.
            return ReflectionHelpers.getField(effects, "_soundPool");
        }
    }
}
