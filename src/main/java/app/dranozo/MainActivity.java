/*
 * Title screen built on an absolute-layout base activity. onCreate prepares the window, sets the
 * layout and requests the background image. When the base class reports that the image is loaded,
 * endLoadBackgroundImage places the start and ad-list buttons relative to the background width and
 * wires their listeners. Start opens SubActivity, which subclasses this screen and so runs the
 * same onCreate first. The touch listeners dim the start button while the ad button is held,
 * through changeEnableButtons.
 */
package app.dranozo;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import atp.android.lib.analytics.ALEasyTracker;
import atp.android.lib.baseactivity.ALAbsoluteActivity;
import atp.android.lib.source.ALGlobal;

import jp.co.cayto.appc.sdk.android.AppC;

public class MainActivity extends ALAbsoluteActivity {

	private AppC mAppC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

		// ページ遷移追跡処理
		ALEasyTracker.setContext(getApplicationContext());
		// The game screen extends this one and reports its own page.
		if (getClass() == MainActivity.class) {
			ALEasyTracker.sendPageName("title_page");
		}


		// Window flags and requestFeature come before super.onCreate and setContentView, because
		// the platform rejects requestFeature once content has been added.
		final Window win = getWindow();

	    // WindowManagerのFlagを指定する
	    win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // FEATURE_NO_TITLE　→ これはActionBarが表示されない
		win.requestFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FrameLayout root = ((FrameLayout)findViewById(R.id.FrameLayout));

        //フルスクリーンモードしない！
        setFullScreen(false);

       //背景イメージ
        setBackGroundImage(R.drawable.bg);

        // 音量ボタンでメディア再生音量で制御できるようにする
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

    @Override
	protected void onWindowFocus(int w, int h) {
	}
    /**
     * 背景イメージがセットされたタイミングで呼ばれる
     */
    @Override
    public void endLoadBackgroundImage() {
    	// Coordinates are in background-image units, so a 1080-wide background gives x = (1080 -
    	// 600) / 2 = 240, which centres the 600-wide button.
    	float w = this.getBackGroundWidth();

    	View v1 = findViewById(R.id.start_off);
    	setAbsoluteLayout(v1, (int)(w - 600)/2,  1350, 600, 200);

    	//スタートボタン
		v1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ALEasyTracker.sendEvent(Define.UI_ACTION, Define.BUTTON_CLICK, Define.START);

		    	// SubActivity opens on top of this screen, so its return button's finish() comes
		    	// back here.
		    	Intent i = new Intent(MainActivity.this, SubActivity.class);
		        startActivity(i);
			}
		});

		v1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				ALGlobal.log("Action:" + event.getAction());
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//タッチされたときに押された感を出す
					changeEnableButtons(v, false);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:  //外に出たときも明るくする
				case MotionEvent.ACTION_UP:
					changeEnableButtons(v, true);
					break;

				}
				// Returning false leaves the event unconsumed, so the view's own handling still
				// produces the click on release.
				return false;
			}
		});

		//AppC ADボタン

    	v1 = findViewById(R.id.buttonAdList);
    	// Centred below the start button, on the background width as the start button is.
    	setAbsoluteLayout(v1, (int)(w - 600)/2,  1630, 600, 200);

    	// Kept in a field so the click listener below can open the ad list.
    	mAppC = new AppC(this);
    	v1 = findViewById(R.id.buttonAdList);

        //ボタンイベント
        v1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	ALEasyTracker.sendEvent(Define.UI_ACTION, Define.BUTTON_CLICK, Define.AD_TITLE);
            	int id = v.getId();
				switch (id) {
				case R.id.buttonAdList:
					mAppC.callWebActivity();
					break;
				}
	    	}
        });

    	//ボタン切替
        v1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//タッチされたときに押された感を出す
					changeEnableButtons(v, false);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:  //外に出たときも明るくする
				case MotionEvent.ACTION_UP:
					changeEnableButtons(v, true);
					break;
				}
				return false;
			}
		});

    }

	private ImageView findViewById() {
		return null;
	}

	/**
	 * Enables or disables start_off unless it is the view being touched. For example, pressing the
	 * ad button passes that button in, so start_off is disabled until UP or CANCEL. Pressing
	 * start_off itself leaves it as it is.
	 */
	private void changeEnableButtons(Object selectButton, boolean isModified) {
		View v1 = findViewById(R.id.start_off);
		if(v1 != selectButton){
			v1.setEnabled(isModified);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onPause() {
		super.onPause();
	}
	

    @Override
    protected void initActivity() {
    }

    @Override
    protected void onTouchMenuKey() {
    }
}
