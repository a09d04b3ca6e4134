package atp.android.lib.baseactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import atp.android.lib.analytics.ALEasyTracker;
import atp.android.lib.source.ALGlobal;

/**
 * Base activity for the library. Subclasses pick title bar, status bar and orientation in
 * initActivity(), and onCreate applies them. Dialog and toast helpers may be called from any
 * thread.
 */
public abstract class ALBaseActivity extends Activity implements DialogInterface.OnCancelListener {

	private enum DisplayDir {
		NON_SETTING,
		PORTRAIT,
		LANDSCAPE,
	}

	private boolean _isTitleBar;
	private boolean _isStatusBar;
	private boolean _isFirstLoad;
	private DisplayDir _displayDir;
	private TextView _debugText;

	protected boolean _isClickBackKey; 	// 是否按下返回鍵
		
	/**
	 * Every activity started through startNextActivity uses this request code, so onActivityResult
	 * cannot tell those callers apart by code.
	 */
	protected final int REQUEST_NEXT_ACTIVITY = 1;
	/**
	 * Created in onCreate. Calls made off the main thread before onCreate find it null and throw
	 * NullPointerException.
	 */
	protected Handler _handler;         // 處理器

	/* dialog */
	protected AlertDialog _alert;
	protected ProgressDialog _progress;

	/**
	 * <pre>
	 * Function : Constructor
	 * </pre>
	 */
	public ALBaseActivity() {
		super();
		// init() runs before initActivity() so that the defaults do not overwrite what the
		// subclass sets. Both run in the constructor, before any Context is attached and before
		// subclass field initializers have run.
		init();
		initActivity();
	}

	/**
	 * <pre>
	 * Function : 初始化Activity
	 * </pre>
	 */
	protected abstract void initActivity();

	/**
	 * <pre>
	 * Function : 結束呼叫進入點
	 * </pre>
	 */
	public void finishActivity() {
		finish();
	}
	
	/**
	 * <pre>
	 * Function : 點選返回鍵事件
	 * </pre>
	 */
	protected void onTouchBackKey() {
		finish();
	}

	/**
	 * <pre>
	 * Function : 點選Menu鍵事件
	 * </pre>
	 */
	protected abstract void onTouchMenuKey();

	/**
	 * <pre>
	 * Function : View顯示事件
	 * Extra    : Activity 第一次進來時
	 * </pre>
	 * @param width  螢幕寬
	 * @param height 螢幕高
	 */
	protected abstract void onFirstWindowFocus(int width, int height);

	/**
	 * <pre>
	 * Function : View顯示事件
	 * Extra    : 每次取得焦點時 (包含第一次)
	 * </pre>
	 * @param width  螢幕寬
	 * @param height 螢幕高
	 */
	protected abstract void onWindowFocus(int width, int height);

	/**
	 * <pre>
	 * Function : 設定Next Activity
	 * </pre>
	 * @param nextClass
	 */
	public void startNextActivity(Class nextClass) {
		Intent intent = new Intent();
		startNextActivity(nextClass, intent);
	}

	/**
	 * <pre>
	 * Function : 設定Next Activity
	 * </pre>
	 * @param nextClass
	 * @param intent
	 */
	public void startNextActivity(Class nextClass, Intent intent) {
		// Overwrites any component already on the caller's intent; its extras are kept.
		intent.setClass(this, nextClass);
		startActivityForResult(intent, REQUEST_NEXT_ACTIVITY);
	}

	/**
	 * <pre>
	 * Function : 顯示Alert Dialog(不會自動關閉，必須加入OnClickListener)
	 * </pre>
	 * @param message         顯示字串
	 * @param okStr           確定字串
	 * @param okEvent         確定事件
	 * @param cancelStr       取消字串
	 * @param cancelEvent     取消事件
	 * 
	 * @return result         顯示結果
	 */
	public boolean showAlertDialogNotClose(String message, String okStr, final View.OnClickListener okEvent, String cancelStr, final View.OnClickListener cancelEvent) {
		boolean result = true;
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(message);
		alert.setCancelable(false);

		// set up and add the buttons
		if (okEvent != null) {
			// Buttons are added with a null listener and the real listeners are attached after
			// show(). The built-in dialog handler dismisses on click, while a View listener on the
			// button leaves the dialog open. getButton only returns a button once the dialog has
			// been shown.
			alert.setPositiveButton(okStr, null);
		}
		if (cancelEvent != null) {
			alert.setNegativeButton(cancelStr, null);
		}

		// show 
		if (isCurrentThread()) {
			if (!isFinishing()) {
				// _alert holds only the latest alert. A second alert replaces the reference, so
				// stopAlertDialog dismisses only the newer one.
				_alert = alert.create();
				_alert.show();
				
				// add event
				if (okEvent != null) {
					Button btn = _alert.getButton(AlertDialog.BUTTON_POSITIVE);
					if (btn != null) {
						btn.setOnClickListener(okEvent);
					}
				}
				if (cancelEvent != null) {
					Button btn = _alert.getButton(AlertDialog.BUTTON_NEGATIVE);
					if (btn != null) {
						btn.setOnClickListener(cancelEvent);
					}
				}
			}
			else {
				result = false;
			}
		}
		else {
			final View.OnClickListener listener = (okEvent == null ? null : okEvent);
			final View.OnClickListener listener1 = (cancelEvent == null ? null : cancelEvent);
			// The posted path always returns true, because the finishing check happens later on
			// the main thread.
			_handler.post(new Runnable() {
				@Override
				public void run() {
					_alert = alert.create();
					if (!isFinishing()) {
						_alert.show();
						
						// add event
						if (listener != null) {
							Button btn = _alert.getButton(AlertDialog.BUTTON_POSITIVE);
							if (btn != null) {
								btn.setOnClickListener(listener);
							}
						}
						if (listener1 != null) {
							Button btn = _alert.getButton(AlertDialog.BUTTON_NEGATIVE);
							if (btn != null) {
								btn.setOnClickListener(listener1);
							}
						}
					}
				}
			});
		}
		return result;
	}

	/**
	 * <pre>
	 * Function : 顯示Alert Dialog(不會自動關閉，必須加入OnClickListener)
	 * </pre>
	 * @param messageID       顯示字串
	 * @param okStrID         確定字串
	 * @param okEvent         確定事件
	 * @param cancelStrID     取消字串
	 * @param cancelEvent     取消事件
	 * 
	 * @return result         顯示結果
	 */
	public boolean showAlertDialogNotClose(int messageID, int okStrID, View.OnClickListener okEvent, int cancelStrID, View.OnClickListener cancelEvent) {
		return showAlertDialogNotClose(ALGlobal.getResourceString(this, messageID),
				                       ALGlobal.getResourceString(this, okStrID),
				                       okEvent,
				                       ALGlobal.getResourceString(this, cancelStrID),
				                       cancelEvent);
	}
	
	/**
	 * <pre>
	 * Function : 顯示Alert Dialog
	 * </pre>
	 * @param message         顯示字串
	 * @param okStr           確定字串
	 * @param okEvent         確定事件
	 * @param cancelStr       取消字串
	 * @param cancelEvent     取消事件
	 * 
	 * @return result         顯示結果
	 */
	public boolean showAlertDialog(String message, String okStr, DialogInterface.OnClickListener okEvent, String cancelStr, DialogInterface.OnClickListener cancelEvent) {
		boolean result = true;
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(message);
		alert.setCancelable(false);

		// set up and add the buttons
		if (okEvent != null) {
			// With a null listener for a side, that button is left out entirely.
			alert.setPositiveButton(okStr, okEvent);
		}
		if (cancelEvent != null) {
			alert.setNegativeButton(cancelStr, cancelEvent);
		}
		
		// show
		if (isCurrentThread()) {
			if (!isFinishing()) {
				_alert = alert.create();
				_alert.show();
			}
			else {
				result = false;
			}
		}
		else {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					_alert = alert.create();
					if (!isFinishing()) {
						_alert.show();
					}
				}
			});
		}
		
		return result;
	}

	/**
	 * <pre>
	 * Function : 顯示Alert Dialog
	 * </pre>
	 * @param messageID       顯示字串
	 * @param okStrID         確定字串
	 * @param okEvent         確定事件
	 * @param cancelStrID     取消字串
	 * @param cancelEvent     取消事件
	 * 
	 * @return result         顯示結果
	 */
	public boolean showAlertDialog(int messageID, int okStrID, DialogInterface.OnClickListener okEvent, int cancelStrID, DialogInterface.OnClickListener cancelEvent) {
		return showAlertDialog(ALGlobal.getResourceString(this, messageID),
				                       ALGlobal.getResourceString(this, okStrID),
				                       okEvent,
				                       ALGlobal.getResourceString(this, cancelStrID),
				                       cancelEvent);
	}

	/**
	 * <pre>
	 * Function : 顯示Alert Dialog
	 * </pre>
	 * @param messageID       顯示字串
	 * @param okStrID         確定字串
	 * @param okEvent         確定事件
	 * 
	 * @return result         顯示結果
	 */
	public boolean showAlertDialog(int messageID, int okStrID, DialogInterface.OnClickListener okEvent) {
		// The empty cancel text is never used, because the null cancelEvent adds no negative
		// button.
		return showAlertDialog(ALGlobal.getResourceString(this, messageID),
				               ALGlobal.getResourceString(this, okStrID),
				               okEvent,
				               "",
				               null);
	}

	/**
	 * <pre>
	 * Function : 顯示Alert Dialog
	 * </pre>
	 * @param messageID       顯示字串
	 * @param okTitleID       確定字串
	 * 
	 * @return result         顯示結果
	 */
	public boolean showAlertSimpleDialog(int messageID, int okTitleID) {
		// The OK button dismisses through stopAlertDialog, which also clears _alert.
		return showAlertDialog(ALGlobal.getResourceString(this, messageID),
				               ALGlobal.getResourceString(this, okTitleID),
				               ALERT_DIALOG_STOP_LISTENER,
				               null,
				               null);
	}

	/**
	 * <pre>
	 * Function : 顯示Alert Dialog
	 * </pre>
	 * @param message         顯示字串
	 * @param okTitle         確定字串
	 * 
	 * @return result         顯示結果
	 */
	public boolean showAlertSimpleDialog(String message, String okTitle) {
		return showAlertDialog(message,
				               okTitle,
				               ALERT_DIALOG_STOP_LISTENER,
				               null,
				               null);
	}

	/**
	 * <pre>
	 * Function : 關閉alert dialog
	 * </pre>
	 */
	public void stopAlertDialog() {
		if (isCurrentThread()) {
			if (_alert != null) {
				_alert.dismiss();
				_alert = null;
			}
		}
		else {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					if (_alert != null) {
						_alert.dismiss();
						_alert = null;
					}
				}
			});
		}
	}

	/**
	 * <pre>
	 * Function : 顯示Progress Dialog
	 * </pre>
	 * @param message         訊息字串
	 * @param isCancel        可否cancel
	 * 
	 * @return result         顯示結果
	 */
	public boolean showProgressDialog(final String message, final boolean isCancel) {
		boolean result = true;

		// A dialog can only be built on the main thread, so a call from another thread is posted
		// there whole.
		if (!isCurrentThread()) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					showProgressDialog(message, isCancel);
				}
			});
			return result;
		}

		// Each call replaces _progress. An earlier dialog that is still showing can then no longer
		// be stopped through this class.
		_progress = new ProgressDialog(this);
		_progress.setMessage(message);
		_progress.setIndeterminate(false);
		_progress.setCancelable(isCancel);
		_progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if (isCancel) {
			// A user cancel goes to onCancel, which does nothing here. _progress stays set, so
			// isProgressDialog() stays true until stopProgressDialog().
			_progress.setOnCancelListener(this);
		}

		// show
		if (_progress != null && !isFinishing()) {
			_progress.show();
		}
		else {
			result = false;
		}
		return result;
	}

	/**
	 * <pre>
	 * Function : 顯示Progress Dialog,可取消
	 * </pre>
	 * @param message    顯示字串
	 * 
	 * @return result    顯示結果
	 */
	public boolean showProgressDialog(String message) {
		return showProgressDialog(message, true);
	}

	/**
	 * <pre>
	 * Function : 顯示Progress Dialog,可取消
	 * </pre>
	 * @param messageID   顯示字串
	 * 
	 * @return result     顯示結果
	 */
	public boolean showProgressDialog(int messageID) {
		return showProgressDialog(ALGlobal.getResourceString(this, messageID), true);
	}

	/**
	 * <pre>
	 * Function : 顯示Progress Dialog
	 * </pre>
	 * @param messageID        顯示字串
	 * @param isCancel         可否cancel
	 * 
	 * @return result          顯示結果
	 */
	public boolean showProgressDialog(int messageID, boolean isCancel) {
		return showProgressDialog(ALGlobal.getResourceString(this, messageID), isCancel);
	}

	/**
	 * <pre>
	 * Function : 取消progress dialog
	 * </pre>
	 */
	public void cancelProgressDialog() {
		if (isProgressDialog()) {
			// Unlike stopProgressDialog, this keeps _progress and fires the cancel listener when
			// cancelable.
			_progress.cancel();
		}
	}

	/**
	 * <pre>
	 * Function : 關閉progress dialog
	 * </pre>
	 */
	public void stopProgressDialog() {
		if (isCurrentThread()) {
			if (_progress != null) {
				_progress.dismiss();
				_progress = null;
			}
		}
		else {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					if (_progress != null) {
						_progress.dismiss();
						_progress = null;
					}
				}
			});
		}
	}
		
	/**
	 * <pre>
	 * Function : 是否已有show progress dialog
	 * </pre>
	 * @return result    結果
	 */
	public boolean isProgressDialog() {
		// True means a dialog was created and not yet stopped. The dialog may never have been
		// shown, for example when the activity was finishing.
		return (_progress != null);
	}

	/**
	 * <pre>
	 * Function : 顯示Toasts
	 * </pre>
	 * @param text    顯示字串
	 */
	public void showToast(String text) {
		if (isCurrentThread()) {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
		else {
			final String str = text;
			_handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ALBaseActivity.this, str, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * <pre>
	 * Function : 初始化
	 * </pre>
	 */
	protected void init() {
		// Defaults: both bars visible, orientation left to the system, no dialogs.
		_isTitleBar = true;
		_isStatusBar = true;
		_isFirstLoad = true;
		_isClickBackKey = false;
		_displayDir = DisplayDir.NON_SETTING;
		_alert = null;
		_progress = null;
	}

	/**
	 * <pre>
	 * Function : 設定Title Bar 可見
	 * Extra    : 於 initActivity() 裡使用,才有效果
	 * </pre>
	 * @param visible
	 */
	protected void setTitleBarVisible(boolean visible) {
		// Only read in onCreate, so changes made after onCreate have no effect.
		_isTitleBar = visible;
	}

	/**
	 * <pre>
	 * Function : 設定Status Bar 可見
	 * Extra    : 於 initActivity() 裡使用,才有效果
	 * </pre>
	 * @param visible
	 */
	protected void setStatusBarVisible(boolean visible) {
		_isStatusBar = visible;
	}

	/**
	 * <pre>
	 * Function : 設定Display Portrait or landscape
	 * Extra    : 於 initActivity() 裡使用,才有效果
	 * </pre>
	 * @param isPortrait
	 */
	protected void setDisplayPortrait(boolean isPortrait) {
		if (isPortrait) {
			_displayDir = DisplayDir.PORTRAIT;
		}
		else {
			_displayDir = DisplayDir.LANDSCAPE;
		}
	}
	
	/**
	 * <pre>
	 * Function : 如果是同一執行緒，回傳 true
	 * </pre>
	 * @return result
	 */
	protected boolean isCurrentThread() {
		// True only on the thread of the main looper.
		return ( Thread.currentThread().equals( getMainLooper().getThread()) );
	}
		
	/**
	 * <pre>
	 * Function : 將 debug text 帶到最上層
	 * </pre>
	 */
	private void setTopToDebugText() {
		if (_debugText != null) {
			_debugText.bringToFront();
		}
	}

	// Activity 基本事件
	/**
	 * <pre>
	 * Function : Activity 基本事件
	 * </pre>
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ALGlobal.log("activityEvent:onCreate");

		// set title
		if (!_isTitleBar) {
			// requestWindowFeature must come before any setContentView. Subclasses therefore set
			// content after super.onCreate.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		// set status bar hidden
		if (!_isStatusBar) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// set display landscape / portrait
		if (_displayDir == DisplayDir.PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if (_displayDir == DisplayDir.LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// set Debug Mode
		ALGlobal.checkDebugMode(getApplicationContext());
		
		// set google analytics context
		ALEasyTracker.setContext(getApplicationContext());
		
		// Bound to the looper of the thread running onCreate, the main thread, so posted runnables
		// run on the UI thread in order.
		_handler = new Handler();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ALGlobal.log("activityEvent:onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ALGlobal.log("activityEvent:onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ALGlobal.log("activityEvent:onResume");
		
		if (ALGlobal.isDebugMode()) {
			// Created once per instance; later resumes reuse it.
			if (_debugText == null) {
				_debugText = new TextView(getApplicationContext());
				_debugText.setBackgroundColor(Color.argb(160, 0, 0, 0));
				// A third of a tenth of the display width, in px, converted to sp. For example, a
				// 1080 px wide display gives 1080 / 30 = 36 px.
				_debugText.setTextSize(ALGlobal.pxToSp(getApplicationContext(), ALGlobal.getDisplayWidth(getApplicationContext()) / 30));
				_debugText.setGravity(Gravity.CENTER);
				_debugText.setTextColor(Color.WHITE);
				_debugText.setVisibility(View.VISIBLE);
				_debugText.setText(" Debug Mode ");
				_debugText.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// A long click hides the overlay; onPause makes it visible again.
						_debugText.setVisibility(View.INVISIBLE);
						return false;
					}
				});
				
				// Goes to the parent directly. The override would only add a redundant
				// bring-to-front of this same view.
				super.addContentView(_debugText, new FrameLayout.LayoutParams(
					                                                   FrameLayout.LayoutParams.WRAP_CONTENT,
					                                                   FrameLayout.LayoutParams.WRAP_CONTENT
					                                                  ));
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		ALGlobal.log("activityEvent:onWindowFocusChanged:" + hasFocus);
		if (hasFocus) {
			// The flag is never set back, so onFirstWindowFocus fires once per instance, before
			// onWindowFocus, with the same sizes.
			if (_isFirstLoad) {
				_isFirstLoad = false;
				onFirstWindowFocus(ALGlobal.getDisplayWidth(this), ALGlobal.getDisplayHeight(this));
			}
			onWindowFocus(ALGlobal.getDisplayWidth(this), ALGlobal.getDisplayHeight(this));
		}
		
		// 被蓋到, 放到最上層
		setTopToDebugText();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ALGlobal.log("activityEvent:onActivityResult");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (ALGlobal.isDebugMode() && _debugText != null) {
			_debugText.setVisibility(View.VISIBLE);
		}
		ALGlobal.log("activityEvent:onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		ALGlobal.log("activityEvent:onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ALGlobal.log("activityEvent:onDestroy");
		ALGlobal.release();
		
		// 關閉 progress dialog
		if (isProgressDialog()) {
			// onDestroy runs on the main thread, so the dismiss happens at once.
			stopProgressDialog();
		}
		// The alert still open goes too, so its window does not outlive the activity.
		stopAlertDialog();
	}
	
	// 被增加或改變 View 後, debug 字串放到最上層
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
		setTopToDebugText();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		setTopToDebugText();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		setTopToDebugText();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		setTopToDebugText();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * <pre>
	 * Function : 當按下 返回鍵 / Menu 鍵
	 * </pre>
	 * @param keyCode    key code
	 * @param event      org event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// KEYCODE_BACK = 4; KEYCODE_MENU = 82;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Handles back only once. The flag is never cleared here, so later back presses return
			// false without calling onTouchBackKey unless a subclass resets it.
			if (!_isClickBackKey) {
				ALGlobal.log("activityEvent:back key");
				_isClickBackKey = true;
				onTouchBackKey();
				return true;
			}
		} 
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			ALGlobal.log("activityEvent:menu key");
			// Menu is handled on every press and always consumed.
			onTouchMenuKey();
			return true;
		}
		return false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// implement this event if project need .
	}
	
	protected final DialogInterface.OnClickListener ALERT_DIALOG_STOP_LISTENER = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			stopAlertDialog();
		}
	};
}
