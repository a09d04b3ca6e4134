/*
 * Game screen with two drums. It inherits MainActivity's window setup, then swaps in its own
 * layout and background and hides the title buttons. Because it overrides endLoadBackgroundImage
 * without calling super, only its own return button, drums and ad strip get laid out and wired.
 * onResume builds a SoundPool with three samples per drum and onPause releases it. Each drum press
 * swaps the image, enlarges the view, vibrates briefly and plays that drum's next sample in turn.
 */
package app.dranozo;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import atp.android.lib.analytics.ALEasyTracker;
import atp.android.lib.source.ALGlobal;

import jp.co.cayto.appc.sdk.android.AppC;
import jp.co.cayto.appc.sdk.android.AppCMoveIconView;

public class SubActivity extends MainActivity {

	private AppC mAppC;

	private Vibrator vib;
	/**
	 * Exists only between onResume and onPause. The drum handlers check it for null, so a press
	 * with no pool still animates and vibrates but stays silent.
	 */
	SoundPool sp;

	int[] sound_id1s;
	int sound_id2;

	int[] sound_id2s;

	/**
	 * Index of the next sample for each drum. It is reset to 0 on each onResume and wrapped by the
	 * modulo in the touch handlers.
	 */
	int sound1PlayNumber;
	int sound2PlayNumber;

	@Override
    public void onCreate(Bundle saveInstanceState) {

		// ページ遷移追跡処理
		ALEasyTracker.setContext(getApplicationContext());
		ALEasyTracker.sendPageName("game_page");

		// MainActivity.onCreate runs first. It sets activity_main before activity_sub replaces
		// it, and reports no title page for this screen.
		super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_sub);

        // 音量ボタンでメディア再生音量で制御できるようにする
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setBackGroundImage(R.drawable.bg_2);

        View v1 = findViewById(R.id.start_off);
        v1.setVisibility(View.GONE);

        v1 = findViewById(R.id.buttonAdList);
        v1.setVisibility(View.GONE);

    }

	@Override
	protected void onWindowFocus(int w, int h) {
	}

	  @Override
	protected void onRestart() {
		super.onRestart();
		ALGlobal.log("再開");
	}

	/**
     * 背景イメージがセットされたタイミングで呼ばれる
     */
    @Override
    public void endLoadBackgroundImage() {

    	/**
		 * 戻るボタン
    	 */
    	View v1 = findViewById(R.id.return_on);
    	// Fixed position in background coordinates, unlike the centred title buttons.
    	setAbsoluteLayout(v1, 76,  58, 350, 230);

    	//return
		v1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		//ボタン切替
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
				return false;
			}
		});

		//こっからタイコ
		vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);

		/**
		 * 大きい太鼓
		 */
	    final ImageView im1 = (ImageView)findViewById(R.id.drum_big);
	    setAbsoluteLayout(im1, 50, 950, 529, 508);

	    im1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						//ImageView画像の変更
						im1.setImageResource(R.drawable.drum_big_on);
						// The pressed image is drawn larger. It is 569 by 546 at (30, 931) instead
						// of 529 by 508 at (50, 950), growing by 40 and 38 while shifting 20 and
						// 19 up and left, so it swells about its centre.
						setAbsoluteLayout(v, 30, 931, 629-60, 606-60);
						//バイブレーションONにする、一瞬だけ
						long pattern[]= {0,70,0,0,0};
						vib.vibrate(pattern, -1);	// 70ミリ秒

						if(sp != null){
							// 音を鳴らす
							sp.play(sound_id1s[sound1PlayNumber], 1.0F, 1.0F, 0, 0, 1.0F);
							// With three samples the index goes 0, 1, 2, 0, so repeated hits vary
							// the sound.
							sound1PlayNumber = (sound1PlayNumber + 1  ) % sound_id1s.length;
						}
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						//ImageViewをもとの状態に戻す
						im1.setImageResource(R.drawable._drum_big_off);

						setAbsoluteLayout(v, 50, 950, 529, 508);
						break;
				}
				// Returning true consumes ACTION_DOWN, which is what makes UP and CANCEL arrive
				// here to restore the image.
				return true;
			}
	    });
	
		/**
		 * 小さい太鼓
		 */
	    final ImageView im2 = (ImageView)findViewById(R.id.drum_small);
	    setAbsoluteLayout(im2, 620, 1060, 406, 363);

	    im2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						//ImageView画像の変更
						im2.setImageResource(R.drawable.drum_small_on);
						// The pressed box is 456 by 408 at (595, 1037) against 406 by 363 at (620,
						// 1060), growing by 50 and 45 around the centre.
						setAbsoluteLayout(v, 595, 1037, 476-20, 428-20);

						//バイブレーションONにする、一瞬だけ
						long pattern[]= {0,70,0,0,0};
						vib.vibrate(pattern, -1);	// 70ミリ秒
						if(sp != null){
							// 音を鳴らす
							sp.play(sound_id2s[sound2PlayNumber], 1.0F, 1.0F, 0, 0, 1.0F);
							sound2PlayNumber = (sound2PlayNumber + 1  ) % sound_id2s.length;
						}
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						//ImageViewをもとの状態に戻す
						im2.setImageResource(R.drawable.drum_small_off);
						setAbsoluteLayout(v, 620, 1060, 406, 363);
						break;
					}
				return true;
			}

	    });

		// Sent each time the background finishes loading, not on a click.
		ALEasyTracker.sendEvent(Define.UI_ACTION, Define.BUTTON_CLICK, Define.AD_GAME);

		//AppC インスタンス生成
		mAppC = new AppC(this);

    	LinearLayout ll1 = (LinearLayout)findViewById(R.id.adLayout);
    	// The ad strip spans the full background width and is 400 tall, starting at y = 1600.
    	setAbsoluteLayout(ll1, 0, 1600, getBackGroundWidth(), 400);
		AppCMoveIconView iconView = mAppC.loadMoveIconView();
		ll1.addView(iconView ,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

    }


    @Override
    public void onUserLeaveHint() {
    }

	@Override
    protected void initActivity() {
	}


	/**
	 * Used by this class's listeners instead of MainActivity's private helper. It disables
	 * return_on while another view passes itself in, and re-enables it on release.
	 */
	private void changeEnableButtons(Object selectButton, boolean isModified) {
		View v1 = findViewById(R.id.return_on);
		if(v1 != selectButton){
			v1.setEnabled(isModified);
		}
	}

	 @Override
	protected void onResume() {
		super.onResume();

		// Any pool left from before is released first, so only one pool holds the samples.
		if (sp != null){
			// すでにSoundPoolに読み込み済みの音があれば解放する
			sp.release();
			sp = null;
		}

		// SoundPoolを作成
		sp = new SoundPool (2, AudioManager.STREAM_MUSIC, 0);

		//音
		sound_id1s = new int[3];
		// load returns an ID at once and decodes in the background, so a hit right after resuming
		// may be silent.
		sound_id1s[0] = sp.load(this, R.raw.taiko1, 1);
		sound_id1s[1] = sp.load(this, R.raw.taiko1_2, 1);
		sound_id1s[2] = sp.load(this, R.raw.taiko1_3, 1);
		sound1PlayNumber = 0;

		sound_id2 = sp.load(this, R.raw.taiko2, 1);

		sound_id2s = new int[3];
		sound_id2s[0] = sp.load(this, R.raw.taiko2, 1);
		sound_id2s[1] = sp.load(this, R.raw.taiko2_2, 1);
		sound_id2s[2] = sp.load(this, R.raw.taiko2_3, 1);
		sound2PlayNumber = 0;


	}

	@Override
	@SuppressWarnings("deprecation")
	public void onPause() {
		// Releasing the pool here frees the decoded samples while the screen is hidden; onResume
		// rebuilds it.
		super.onPause();

		sp.release();
		sp = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
