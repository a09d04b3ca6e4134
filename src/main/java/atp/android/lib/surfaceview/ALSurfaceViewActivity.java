/*
 * Lays a full-screen ALSurfaceView over the activity's content and acts as its per-frame callback.
 * The view starts hidden, and its draw loop starts in onResume and stops in onPause. Each frame,
 * setCanvas scales the canvas by the background scale, and drawView passes the background image's
 * size to the subclass's draw. Once endLoadBackgroundImage runs, the view is resized to that size
 * and made visible.
 */
package atp.android.lib.surfaceview;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import atp.android.lib.baseactivity.ALAbsoluteActivity;
import atp.android.lib.source.ALViewGraphics;

/**
 * SurfaceViewのActivity
 */
public abstract class ALSurfaceViewActivity extends ALAbsoluteActivity implements ALSurfaceView.ALSurfaceViewCallback {
	private int _fps;
	protected ALSurfaceView _drawView;
	
	public void setFPS(int fps) {
		
		if (fps > 0) _fps = fps;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// -1 means "not set", so onResume falls back to the view's default rate. A setFPS call
		// made before onCreate is overwritten here.
		_fps = -1;
		
		_drawView = new ALSurfaceView(getApplicationContext());
		_drawView.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT,
			FrameLayout.LayoutParams.FILL_PARENT
		);
		this.addContentView(_drawView, param);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		if (_fps > 0) {
			_drawView.startTimer(this, _fps);
		}
		else {
			_drawView.startTimer(this);
		}
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		// The view's loop ends after its current frame, and the next onResume starts a new thread.
		_drawView.stopTimer();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		ALViewGraphics.release();
	}
	
	/* ALSurfaceViewCallbackのオーバーライド */
	@Override
	public void drawView(Canvas canvas, int width, int height) {
		
		// 背景画像のサイズで描画する
		draw(canvas, this.getBackGroundWidth(), this.getBackGroundHeight());
	}
	
	abstract public void draw(Canvas canvas, int width, int height);
	
	@Override
	public void setCanvas(Canvas canvas) {
		
		float scale = this.getBackGroundScale();
		// Lets draw use background-image pixels: with scale 2, a point drawn at 100 lands at 200
		// on screen.
		canvas.scale(scale, scale);
	}
	
	@Override
	public void endLoadBackgroundImage() {
		
		int origWidth	= this.getBackGroundWidth();
		int origHight	= this.getBackGroundHeight();
		
		// レイアウトのサイズを変更する
		this.setAbsoluteLayout(_drawView, 0, 0, origWidth, origHight);
		
		ALViewGraphics.setDisplaySize(origWidth, origHight);
		
		// 表示する
		_drawView.setVisibility(View.VISIBLE);
	}
}
