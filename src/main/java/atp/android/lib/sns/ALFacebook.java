/*
 * Posts text, optionally with a photo, through the Facebook SDK, logging in or requesting publish
 * permission first when needed. posts stores the text and image in fields. reposts sends either a
 * photo upload carrying the text as its message or a status update. showPublishResult reports the
 * outcome to the callback and clears both fields. The session status callback, registered in
 * onStart and in login, resumes the stored post once the session opens. The host activity must
 * forward onStart, onStop, onActivityResult and onSaveInstanceState, and posting needs the
 * activity stored by onStart.
 */
package atp.android.lib.sns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import atp.android.lib.R;
import atp.android.lib.source.ALGlobal;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;

import java.util.Arrays;
import java.util.List;

public class ALFacebook
{

	public interface ALFacebookCallback
	{

		void successPost();

		void errorPost();

		void errorDuplicatePost();

		void errorLogin();

	}

	private ALFacebookCallback _callback;
	/**
	 * isLogin checks only the second entry.
	 */
	private final List<String> PERMISSIONS = Arrays.asList("basic_info", "publish_stream");
	/**
	 * An error code with this value is reported as a duplicate post instead of a general failure.
	 */
	private final int DUPLICATE_ERROR_CODE = 506;
	/**
	 * Set by onStart and cleared by onStop. Login and permission requests are built from it.
	 */
	private Activity _bufActivity;
	private Session.StatusCallback statusCallback = new Session.StatusCallback()
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			if(exception != null)
			{
				if(_callback != null)
				{
					_callback.errorLogin();
				}
			}
			else
			{
				// An opened session, or one whose token now carries new permissions, resumes the
				// stored post.
				if(state == SessionState.OPENED_TOKEN_UPDATED || state == SessionState.OPENED)
				{
					reposts();
				}
			}
		}
	};

	private String _bufString = null;
	private Bitmap _bufImage = null;

	public ALFacebook(ALFacebookCallback callback)
	{
		_callback = callback;
	}

	/**
	 * ログアウトさせる
	 * 
	 * @return true:成功
	 *         false:失敗
	 */
	public boolean logout()
	{
		Session session = Session.getActiveSession();

		boolean res = false;

		// A session that lacks publish permission is not closed, and false is returned.
		if(this.isLogin() == true)
		{
			session.closeAndClearTokenInformation();
			Session.setActiveSession(null);

			res = true;
		}

		return res;
	}

	/**
	 * アクセス許可が出ているかどうかを確認する
	 * 
	 * @return true:許可済み
	 *         false:許可されていない
	 */
	public boolean isLogin()
	{
		Session session = Session.getActiveSession();

		// Logged in here means an active session holding publish permission, not merely an open
		// session.
		return (session != null && session.getPermissions().contains(PERMISSIONS.get(1)));
	}

	/**
	 * テキストを投稿する
	 * 
	 * @param post 投稿するテキスト
	 */
	public void posts(String post)
	{
		this.posts(post, null);
	}

	/**
	 * テキストと画像を投稿する
	 * 
	 * @param post 投稿するテキスト
	 * @param image 投稿するイメージ
	 */
	public void posts(String post, Bitmap image)
	{
		_bufString = post;
		_bufImage = image;
		// With null text nothing is sent and no callback fires, though the stored image is still
		// replaced.
		if(_bufString != null)
		{
			// ログインしていない場合はログインする
			Session session = Session.getActiveSession();
			// A new login starts only when there is no session or the last login failed. Otherwise
			// reposts runs, which asks for permission if it is missing.
			if(session == null || session.getState().equals(SessionState.CLOSED_LOGIN_FAILED))
			{
				this.login(_bufActivity);
			}
			else
			{
				this.reposts();
			}
		}

	}

	/* ライフサイクル */

	public void onStart(Activity activity)
	{
		_bufActivity = activity;

		Session session = Session.getActiveSession();
		if(session != null)
		{
			session.addCallback(statusCallback);
		}
	}

	public void onStop()
	{
		_bufActivity = null;

		Session session = Session.getActiveSession();
		if(session != null)
		{
			session.removeCallback(statusCallback);
		}
	}

	/**
	 * OnActivityResultで呼ぶこと
	 */
	public void onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data)
	{
		Session session = Session.getActiveSession();
		if(session != null)
		{
			session.onActivityResult(currentActivity, requestCode, resultCode, data);
		}
	}

	/**
	 * onSaveInstanceStateで呼ぶこと
	 */
	public void onSaveInstanceState(Bundle outState)
	{
		Session session = Session.getActiveSession();
		if(session != null)
		{
			Session.saveSession(session, outState);
		}
	}

	/**
	 * ログイン処理
	 * 
	 * @param activity 投稿するアクティビティ
	 */
	private void login(Activity activity)
	{
		String appID = null;
		if(ALGlobal.isDebugMode() == true)
		{
			// Debug builds use a separate app id resource.
			appID = ALGlobal.getResourceString(activity.getApplicationContext(), R.string.facebook_debug_app_id);
		}
		else
		{
			appID = ALGlobal.getResourceString(activity.getApplicationContext(), R.string.facebook_app_id);
		}

		Session session = new Session.Builder(activity).setApplicationId(appID).build();

		Session.setActiveSession(session);
		session.addCallback(statusCallback);

		// With a cached token the session is opened and the post is sent at once. Otherwise the
		// post waits for the status callback after login. Both paths use SUPPRESS_SSO.
		if(session.getState() == SessionState.CREATED_TOKEN_LOADED)
		{
			Session.OpenRequest request = new Session.OpenRequest(_bufActivity);

			request.setPermissions(PERMISSIONS);
			request.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
			session.openForPublish(request);
			this.reposts();
		}
		else
		{
			Session.OpenRequest request = new Session.OpenRequest(_bufActivity);

			request.setPermissions(PERMISSIONS);
			request.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
			session.openForPublish(request);
		}

	}

	/**
	 * 取得したログイン情報から投稿する
	 */
	private void reposts()
	{
		Session session = Session.getActiveSession();
		if(this.isLogin() == true)
		{
			if(_bufImage != null)
			{
				Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), _bufImage, new Request.Callback()
				{

					@Override
					public void onCompleted(Response response)
					{
						showPublishResult(_bufString, response.getGraphObject(), response.getError());
					}
				});

				// The text goes in as the photo's message parameter, so one request carries both.
				if(_bufString != null)
				{
					Bundle param = request.getParameters();
					param.putString("message", _bufString);
				}
				request.executeAsync();
			}
			else
			{
				Request request = Request.newStatusUpdateRequest(Session.getActiveSession(), _bufString, new Request.Callback()
				{

					@Override
					public void onCompleted(Response response)
					{
						showPublishResult(_bufString, response.getGraphObject(), response.getError());
					}
				});
				request.executeAsync();
			}
		}
		else
		{
			// Once permission is granted, the status callback sees OPENED_TOKEN_UPDATED and calls
			// reposts again.
			Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(_bufActivity, PERMISSIONS);
			session.requestNewPublishPermissions(request);
		}

	}

	/**
	 * 投稿した結果をコールバックに通知する
	 * 
	 * @param message 投稿したメッセージ
	 * @param result 結果のグラフオブジェクト
	 * @param error 結果のエラー
	 */
	private void showPublishResult(final String message, final GraphObject result, final FacebookRequestError error)
	{
		if(error == null)
		{
			if(_callback != null)
			{
				_callback.successPost();
			}
		}
		else
		{
			if(_callback != null)
			{
				if(error.getErrorCode() == DUPLICATE_ERROR_CODE)
				{
					_callback.errorDuplicatePost();
				}
				else
				{
					_callback.errorPost();
				}
			}
		}

		// Cleared after every result, success or failure, so a later callback cannot resend the
		// same post.
		_bufString = null;
		_bufImage = null;
	}

}
