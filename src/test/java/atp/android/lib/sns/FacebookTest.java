/*
 * Robolectric test of the Facebook posting helper: Results records each callback as a word, and
 * the single test runs a whole session, from no active session through login, a text post, a photo
 * post and a repeated text, to logout. The main looper is idled after each post before the
 * recorded results are checked.
 */
package atp.android.lib.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    static class Results implements ALFacebook.ALFacebookCallback {
        final List<String> events = new ArrayList<String>();

        public void successPost() {
            events.add("success");
        }

        public void errorPost() {
            events.add("error");
        }

        public void errorDuplicatePost() {
            events.add("duplicate");
        }

        public void errorLogin() {
            events.add("login");
        }
    }

    @Test
    public void firstPostLogsInThenPostsTextAndPhotoAndLogsOut() {
        // Clears any session left by another test, so the helper starts logged out.
        Session.setActiveSession(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Results results = new Results();
        ALFacebook facebook = new ALFacebook(results);
        facebook.onStart(activity);
        assertFalse(facebook.isLogin());

        // With no session, this first post logs in and then posts, ending with one success.
        facebook.posts("Don! Don!");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(facebook.isLogin());
        assertEquals(Arrays.asList("success"), results.events);

        facebook.posts("Ka!", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success", "success"), results.events);

        // Same text as the first post, reported through errorDuplicatePost.
        facebook.posts("Don! Don!");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("duplicate", results.events.get(2));

        facebook.onStop();
        // logout returns true only when there is a session to end, so the second call returns
        // false.
        assertTrue(facebook.logout());
        assertFalse(facebook.isLogin());
        assertFalse(facebook.logout());
    }
}
