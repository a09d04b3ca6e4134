/*
 * Robolectric test of the Twitter posting helper against a local TwitterApiServer. The first post
 * has no token, so the helper opens a browser intent; the test plays the browser by requesting the
 * authorization URL, reading the redirect and handing the callback URI to saveTokenAndRepost.
 * Callbacks arrive off the test thread, so every Results method is synchronized and the test waits
 * on the event list with waitFor. The server's statuses() list shows what was posted as text,
 * location and media fields joined by "|".
 */
package atp.android.lib.sns;

import static atp.android.lib.Loopback.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.TwitterApiServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    static class Results implements ALTwitter.ALTwitterCallback {
        final List<String> events = new ArrayList<String>();

        /**
         * Synchronized because the helper calls back from another thread while the test reads the
         * events.
         */
        public synchronized void successTweet() {
            events.add("success");
        }

        public synchronized void errorTweet() {
            events.add("error");
        }

        public synchronized void errorDuplicateTweet() {
            events.add("duplicate");
        }

        public synchronized void errorGetToken() {
            events.add("token");
        }

        public synchronized void errorRequestAuth() {
            events.add("auth");
        }

        /**
         * Returns null until the first callback arrives.
         */
        synchronized String last() {
            return events.isEmpty() ? null : events.get(events.size() - 1);
        }
    }

    @Test
    public void firstPostLogsInThenPostsWithImageAndLocationThenLogsOut() throws Exception {
        TwitterApiServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Results results = new Results();
        ALTwitter twitter = new ALTwitter(activity, results);
        assertFalse(twitter.isLogin(activity));

        // Without a token the post waits for the browser login.
        assertFalse(twitter.posts(activity, "Don!"));
        final ShadowActivity shadow = shadowOf(activity);
        final ShadowActivity.IntentForResult[] browser = new ShadowActivity.IntentForResult[1];
        // The browser intent is started off the test thread, so the test waits until one is
        // recorded.
        waitFor(() -> (browser[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(ALTwitter.REQUEST_CODE, browser[0].requestCode);
        assertEquals(Intent.ACTION_VIEW, browser[0].intent.getAction());

        // The browser: the authorization page sends it back to the app's callback.
        HttpURLConnection page = (HttpURLConnection) new URL(browser[0].intent.getData().toString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read; that URI is
        // what a browser would hand back to the app.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Uri callback = Uri.parse(page.getHeaderField("Location"));
        assertTrue(callback.toString().startsWith("dranozo://twitter-callback"));
        // Saves the token and reposts the waiting "Don!", giving the first success.
        twitter.saveTokenAndRepost(activity, new Intent().setData(callback));
        waitFor(() -> results.last() != null);
        assertEquals(Arrays.asList("success"), results.events);
        assertTrue(twitter.isLogin(activity));

        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        assertTrue(twitter.posts(activity, "Ka!", image, 35.5, 139.25));
        waitFor(() -> results.events.size() == 2);
        assertEquals("success", results.last());
        // The first post has empty location and media fields; the second carries both.
        assertTrue(TwitterApiServer.statuses().contains("Don!||"));
        assertTrue(TwitterApiServer.statuses().contains("Ka!|35.5,139.25|media"));

        // Repeating "Don!" is reported through errorDuplicateTweet.
        assertTrue(twitter.posts(activity, "Don!"));
        waitFor(() -> results.events.size() == 3);
        assertEquals("duplicate", results.last());
        // A status that only begins as an earlier one did is no duplicate.
        assertTrue(twitter.posts(activity, "Su|9800"));
        waitFor(() -> results.events.size() == 4);
        // "Su" still succeeds after "Su|9800", so the duplicate check compares whole statuses.
        assertTrue(twitter.posts(activity, "Su"));
        waitFor(() -> results.events.size() == 5);
        assertEquals("success", results.last());

        twitter.logOut(activity);
        assertFalse(twitter.isLogin(activity));

        // A browser that comes back without an answer is a token error.
        twitter.saveTokenAndRepost(activity, null);
        // The token error is reported before the call returns, so no wait is needed here.
        assertEquals("token", results.last());
    }
}
