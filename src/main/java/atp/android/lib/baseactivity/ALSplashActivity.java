package atp.android.lib.baseactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public abstract class ALSplashActivity extends ALAbsoluteActivity {

	private Handler _splashHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Waits setSplashTime() milliseconds on a Handler of the calling thread, then opens the next
	 * screen, unless the splash is closed first.
	 */
	@Override
	public void endLoadBackgroundImage() {
		
		// Create a Handler instance
		_splashHandler = new Handler();
		
		// Post a Runnable with some delay
		_splashHandler.postDelayed(new SplashHandler(), setSplashTime());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (_splashHandler != null) {
			_splashHandler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	protected void onWindowFocus(int w, int h) {
	}	

	@Override
	protected void onTouchMenuKey() {
	}	
	
	// delayed time
	public abstract long setSplashTime();
	
	// next page
	public abstract Class setNextClass();
	
	// intent to next Activity
	private class SplashHandler implements Runnable {

		@Override
		public void run() {
			Intent intent = new Intent(getApplication(), setNextClass());
			startActivity(intent);
			
			// Finishing removes the splash, so back from the next screen does not return here.
			ALSplashActivity.this.finish();
		}
	}
}
