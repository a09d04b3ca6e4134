/*
 * Posts a status, with an optional image and location, through twitter4j, and logs the user in
 * with OAuth first when no access token is saved. posts() buffers the message, image, coordinates
 * and Activity in fields. With a saved token, repost() sends them at once; otherwise firstLogIn()
 * fetches a request token and opens the authorization URL with startActivityForResult. The host
 * Activity must pass that result to saveTokenAndRepost(), which exchanges the oauth_verifier for
 * an access token, stores it in private SharedPreferences and then sends the post that is still
 * buffered. Network calls run in AsyncTasks, and outcomes reach the caller only through
 * ALTwitterCallback.
 */
package atp.android.lib.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import atp.android.lib.R;
import atp.android.lib.source.ALGlobal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import twitter4j.GeoLocation;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Android 用ツイッター投稿<br>
 * 使い方<br>
 * <br>
 * 1.strings.xmlの<br>
 * twitter_key<br>
 * twitter_secret<br>
 * twitter_callback<br>
 * にそれぞれ設定<br>
 * 2.デバッグモード時は、strings.xmlのtwitter_debug_key,twitter_debug_secret<br>
 * に開発者用のキーを設定<br>
 * 3.activityのonActivityResultに<br>
 * if(ALTwitter.REQUEST_CODE == requestCode){<br>
 * alTwitter.saveTokenAndRepost(this, data);<br>
 * }<br>
 * を設置<br>
 */
public class ALTwitter {
    /**
     * Request code given to startActivityForResult when the authorization page is opened; the
     * host's onActivityResult must match on this value.
     */
    public static final int REQUEST_CODE = 318;
    /**
     * Compared with TwitterException.getErrorCode() in repost() so this case reports
     * errorDuplicateTweet instead of errorTweet.
     */
    private final int DUPLICATE_ERROR_CODE = 187;
    /**
     * Preference file name and keys for the stored access token and secret; loadAccessToken,
     * logOut and the token-saving step must all use these same names.
     */
    private final String TOKEN = "twitter_token";
    private final String TOKEN_SECRET = "twitter_token_secret";
    private final String PREF_NAME = "twitter_access_token";
    /**
     * Stays null when the consumer key or secret resource is empty, and firstLogIn() then does
     * nothing.
     */
    private Twitter _twitter;
    private String _callbackURL;
    /**
     * Request token from firstLogIn(). It must still be set when saveTokenAndRepost() exchanges
     * the verifier, so the same instance has to handle both steps.
     */
    private RequestToken _bufToken;
    /**
     * _bufMessage through _bufActivity hold the pending post across the login round trip;
     * clearBuf() empties them after each send attempt.
     */
    private String _bufMessage;
    private Bitmap _bufImage;
    /**
     * A value of -1 in both coordinates means no location; repost() attaches a GeoLocation only
     * when both differ from -1.
     */
    private double _bufLat;
    private double _bufLng;
    private ALTwitterCallback _callback;
    private Activity _bufActivity;
    /**
     * Set on the worker thread when a specific failure callback has already fired, so that
     * onPostExecute skips its generic error callback; onPostExecute then resets it to false.
     */
    private boolean _isError;

    /* Constructor */
    /**
     * Constructor
     * 
     * @param context
     * @param callback 通信結果
     */
    public ALTwitter(Context context, ALTwitterCallback callback) {
        // saveTokenAndRepost() accepts only result URIs that start with this callback URL, so it
        // must be read before any login.
        _callbackURL = ALGlobal.getResourceString(context, R.string.twitter_callback);
        _callback = callback;
        _isError = false;
        createTwitterObject(context);
        // Starts with an empty buffer and with both coordinates at -1, the no-location marker.
        clearBuf();
    }

    /* Public Method */
    /**
     * 投稿
     * 
     * @param activity
     * @param postStr
     * @return
     */
    public boolean posts(Activity activity, String postStr) {
        // Passing -1, -1 marks no location, so the tweet carries no coordinates.
        return posts(activity, postStr, null, -1, -1);
    }

    /**
     * 投稿
     * 
     * @param activity
     * @param postStr 投稿文
     * @param image 投稿画像
     * @return
     */
    public boolean posts(Activity activity, String postStr, Bitmap image) {
        return posts(activity, postStr, image, -1, -1);
    }

    /**
     * 投稿
     * 
     * @param activity
     * @param postStr 投稿文
     * @param image 投稿画像
     * @param lat 投稿緯度
     * @param lng 投稿経度
     * @return
     */
    public boolean posts(Activity activity, String postStr, Bitmap image, double lat, double lng) {
        // repost() reads these buffered values later, possibly only after the login Activity
        // returns.
        _bufMessage = postStr;
        _bufImage = image;
        _bufLat = lat;
        _bufLng = lng;
        _bufActivity = activity;

        // Stays false when a login is started, because the post is deferred until
        // saveTokenAndRepost(). True means only that the send task started; success or failure
        // arrives through the callback.
        boolean ret = false;
        if (!isLogin(activity)) {
            firstLogIn();
        } else {
            ret = repost();
        }

        return ret;
    }

    /**
     * 再投稿
     * 
     * @param context
     * @param data
     */
    public void saveTokenAndRepost(Context context, Intent data) {
        // A null Intent, for example when the user backs out of the browser, is reported as
        // errorGetToken.
        if (data == null) {
            if (_callback != null) {
                // キャンセル扱い
                _callback.errorGetToken();
            }
            return;
        }
        Uri uri = data.getData();// 認証後取得データ
        // A result whose URI does not start with the callback URL is ignored, and no callback
        // fires.
        if (uri != null && uri.toString().startsWith(_callbackURL)) {
            final String verifiter = uri.getQueryParameter("oauth_verifier");
            AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>() {

                @Override
                protected AccessToken doInBackground(String... params) {
                    AccessToken token = null;
                    try {
                        // Uses the request token kept by firstLogIn() together with the verifier
                        // passed to execute().
                        token = _twitter.getOAuthAccessToken(_bufToken, params[0]);
                    } catch (TwitterException e) {
                        e.printStackTrace();
                        if (_callback != null) {
                            _callback.errorGetToken();
                            _isError = true;
                        }
                    }
                    return token;
                }

                @Override
                protected void onPostExecute(AccessToken result) {
                    if (result != null) {
                        // 取得できた場合アクセストークンを保存
                        SharedPreferences pref = _bufActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(TOKEN, result.getToken());
                        editor.putString(TOKEN_SECRET, result.getTokenSecret());
                        editor.commit();
                        // Sends the post buffered by posts(). Its return value is dropped, and the
                        // outcome goes through the callback.
                        repost();
                    } else {
                        // 取得できなかった場合エラー扱い
                        if (_callback != null && !_isError) {
                            _callback.errorGetToken();
                        }
                        _isError = false;
                    }
                }

            };
            task.execute(verifiter);
        }
    }

    /**
     * ログイン済みかのチェック。
     * 
     * @param context
     * @return true ユーザーログイン済 / false 未ログイン
     */
    public boolean isLogin(Context context) {
        AccessToken token = loadAccessToken(context);
        // True only when both token and secret are stored; a token without a secret counts as
        // logged out.
        return (token == null) ? false : true;
    }

    /**
     * ログアウト
     * 
     * @param context
     */
    public void logOut(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String token = pref.getString(TOKEN, null);
        // Does nothing when no token is stored.
        if (token != null) {
            SharedPreferences.Editor editor = pref.edit();
            // Writing null through the editor removes the keys, so loadAccessToken returns null
            // afterwards.
            editor.putString(TOKEN, null);
            editor.putString(TOKEN_SECRET, null);
            editor.commit();
            // Rebuilds _twitter so it holds only the consumer key and secret, without the old
            // access token.
            createTwitterObject(context);// 再設定
        }
    }

    /* Private Method */
    /**
     * バッファクリア、メッセージ系
     */
    private void clearBuf() {
        _bufActivity = null;
        _bufMessage = null;
        _bufToken = null;
        _bufImage = null;
        // -1 is the no-location marker that repost() tests.
        _bufLat = -1;
        _bufLng = -1;
    }

    /**
     * Twitterオブジェクト生成
     */
    private void createTwitterObject(Context context) {
        String key, secret;
        // ALGlobal.isDebugMode() chooses between the debug key resources and the release key
        // resources.
        if (ALGlobal.isDebugMode()) {
            key = ALGlobal.getResourceString(context, R.string.twitter_debug_key);
            secret = ALGlobal.getResourceString(context, R.string.twitter_debug_secret);
        } else {
            key = ALGlobal.getResourceString(context, R.string.twitter_key);
            secret = ALGlobal.getResourceString(context, R.string.twitter_secret);
        }

        // With an empty key or secret, _twitter keeps its previous value, which is null when this
        // is called from the constructor.
        if (key != null && !key.equals("") && secret != null && !secret.equals("")) {
            _twitter = new TwitterFactory().getInstance();
            _twitter.setOAuthConsumer(key, secret);

            // Restores a saved login so later calls are already authorized.
            if (isLogin(context)) {
                _twitter.setOAuthAccessToken(loadAccessToken(context));
            }
        }
    }

    /**
     * Twitter ログイン 初回
     */
    private void firstLogIn() {
        // Without a Twitter object no task runs and no callback fires.
        if (_twitter != null) {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String authUrl = null;
                    try {
                        // Kept in _bufToken for the access-token exchange in saveTokenAndRepost().
                        _bufToken = _twitter.getOAuthRequestToken(_callbackURL);
                        authUrl = _bufToken.getAuthorizationURL();
                    } catch (TwitterException e) {
                        e.printStackTrace();
                        if (_callback != null) {
                            _callback.errorRequestAuth();
                            _isError = true;
                        }
                    }
                    return authUrl;
                }

                @Override
                protected void onPostExecute(String result) {
                    if (result != null) {
                        // ログイン画面へ遷移
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                        // Launched from the Activity buffered by posts(); the browser result
                        // returns to that Activity's onActivityResult with REQUEST_CODE.
                        _bufActivity.startActivityForResult(intent, REQUEST_CODE);
                    } else {
                        // エラー
                        if (_callback != null && !_isError) {
                            _callback.errorRequestAuth();
                        }
                        _isError = false;
                    }

                }

            };
            task.execute();
        }
    }

    /**
     * 保存されたアクセストークンを取得
     * 
     * @param context
     * @return
     */
    private AccessToken loadAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String token = pref.getString(TOKEN, null);
        String tokenSecret = pref.getString(TOKEN_SECRET, null);
        if (token != null && tokenSecret != null) {
            return new AccessToken(token, tokenSecret);
        } else {
            return null;
        }
    }

    /**
     * つぶやき、メッセージ画像配信
     */
    private boolean repost() {
        // With nothing buffered, for example when a token result arrives after the buffer was
        // cleared, it clears everything and returns false without any callback.
        if (_bufMessage == null) {
            clearBuf();
            return false;
        }
        // Reloads the token on each call, so a token saved just before in saveTokenAndRepost() is
        // used.
        _twitter.setOAuthAccessToken(loadAccessToken(_bufActivity));

        final StatusUpdate status = new StatusUpdate(_bufMessage);
        // Example: posts(activity, text, image) passes -1 and -1, so no location is set.
        if (_bufLat != -1 && _bufLng != -1) {
            GeoLocation geo = new GeoLocation(_bufLat, _bufLng);
            status.setLocation(geo);
        }
        if (_bufImage != null) {
            // The image goes through ALGlobal.getBitmapToBytes with JPEG format on the calling
            // thread, and the resulting bytes are attached as a media stream.
            byte[] bytes = ALGlobal.getBitmapToBytes(_bufImage, Bitmap.CompressFormat.JPEG);
            InputStream inserStream = new ByteArrayInputStream(bytes);
            status.media("test.png", inserStream);
        }

        AsyncTask<StatusUpdate, Void, Boolean> task = new AsyncTask<StatusUpdate, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(StatusUpdate... params) {
                boolean ret = true;
                try {
                    _twitter.updateStatus(params[0]);
                } catch (TwitterException e) {
                    e.printStackTrace();
                    ret = false;
                    if (_callback != null) {
                        // Only the duplicate error code gets its own callback; other
                        // TwitterExceptions fall through to errorTweet in onPostExecute.
                        if (e.getErrorCode() == DUPLICATE_ERROR_CODE) {
                            _callback.errorDuplicateTweet();
                            _isError = true;
                        }
                    }
                }
                return ret;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    if (_callback != null) {
                        _callback.successTweet();
                    }
                } else {
                    if (_callback != null && !_isError) {
                        _callback.errorTweet();
                    }
                    _isError = false;
                }
                // The buffer is cleared after both success and failure, so a retry must call
                // posts() again.
                clearBuf();
            }
        };
        task.execute(status);
        return true;
    }

    /**
     * Receives each outcome: successTweet, errorTweet or errorDuplicateTweet for sending,
     * errorGetToken for the access-token step, and errorRequestAuth for the request-token step.
     */
    public interface ALTwitterCallback {
        public void successTweet();

        public void errorTweet();

        public void errorDuplicateTweet();

        public void errorGetToken();

        public void errorRequestAuth();
    }
}
