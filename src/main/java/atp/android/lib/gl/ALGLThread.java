/*
 * Background thread that calls requestRender on a GLSurfaceView at a fixed frame interval until
 * cancel is called or the thread is interrupted.
 */
package atp.android.lib.gl;

import android.opengl.GLSurfaceView;

public class ALGLThread extends Thread {

	private int _fps;
	private long _lastUpdate;
	private GLSurfaceView _glSurfaceView;
	private volatile boolean _isActive;

	public ALGLThread(GLSurfaceView _surfaceView, int fps) {
		_glSurfaceView = _surfaceView;
		_lastUpdate = 0;
		_isActive = true;
		// Holds the frame interval in milliseconds, not a rate: 30 gives 33 ms; a value of 0
		// throws ArithmeticException.
		_fps = 1000 / fps;
	}

	@Override
	public void run() {

		while(_isActive){
			if(_glSurfaceView != null){
				if(_isActive == false){
					break;
				}

				_glSurfaceView.requestRender();
			}

			long nowTime = System.currentTimeMillis();
			long differenece = nowTime - _lastUpdate;
			// On the first pass _lastUpdate is 0, so the difference is large and no sleep happens;
			// later passes sleep for the rest of the interval, e.g. 33 - 10 = 23 ms.
			if(differenece < _fps){
				try {
					Thread.sleep(_fps - differenece);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			// Taken after the sleep, so the next frame waits a whole interval.
			_lastUpdate = System.currentTimeMillis();
		}
	}

	@Override
	public synchronized void start() {
		super.start();
		_isActive = true;
		_lastUpdate = 0;
	}

	/**
	 * Takes effect at the next loop check, so one more requestRender may still be issued.
	 */
	public void cancel(){
		_isActive = false;
	}
}
