package atp.android.lib.surfaceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Transparent overlay surface drawn by its own thread. Each frame is cleared, then handed to the
 * callback for scaling, updating and drawing.
 */
public class ALSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    
    // インターフェース
    public interface ALSurfaceViewCallback {
        /**
         * Called first in every frame, so transforms set here apply to drawView on the same
         * canvas.
         */
        public void setCanvas(Canvas canvas);
        public void update();
        public void drawView(Canvas canvas, int width, int height);
    }
    
    // 描画疑似スレッド
    private volatile Thread _thread = null;
    
    // デフォルト描画間隔
    private final int DEFAULT_FPS = 25;
    
    // 実際の描画間隔
    protected int _fps;
    
    // インターフェース
    private ALSurfaceViewCallback _callback;
    
    // Surfaceサイズ
    private int _width;
    private int _height;
    
    // View用SurfaceHolder
    public SurfaceHolder _holder;
    
    // Viewが生成できているかどうかのフラグ
    private boolean _isCreate;
    
    // 描画タイマースタート（デフォルト描画間隔）
    public void startTimer(ALSurfaceViewCallback callback) {
        startTimer(callback, DEFAULT_FPS);
    }
    
    // 描画タイマースタート
    public void startTimer(ALSurfaceViewCallback callback, int fps) {
        _fps        = fps;
        _callback   = callback;
        
        // A thread already drawing goes on, with the new callback and fps.
        if (_thread == null) {
            _thread = new Thread(this);
            _thread.start();
        }
    }
    
    // 描画タイマーストップ
    public void stopTimer() {
        // The loop in run checks this reference on every pass, so clearing it ends drawing after
        // the current frame. The next startTimer then creates a new thread, which the old loop
        // does not take for its own.
        _thread = null;
    }
    
    // ALSurfaceView
    public ALSurfaceView(Context context) {
        super(context);
        init();
    }
    
    public ALSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public ALSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    // 初期化
    private void init() {
        _fps = DEFAULT_FPS;
        _holder = getHolder();
        _holder.addCallback(this);
        _callback = null;
        _isCreate = false;
        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(true);
        // With the transparent format and background, this puts the surface above the window, and
        // cleared pixels show what lies beneath.
        setZOrderOnTop(true);
        _holder.setFormat(PixelFormat.TRANSPARENT);
    }
    
    // Surfaceが変更されたときのイベント
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        
        // 幅・高さを保持
        _width = width;
        _height = height;
    }
    
    // Surfaceが生成されたときのイベント
    public void surfaceCreated(SurfaceHolder holder) {
        // Viewの生成ができたフラグを立てる
        _isCreate = true;
    }
    
    // Surfaceが削除されたときのイベント
    public void surfaceDestroyed(SurfaceHolder holder) {
        
        // スレッド削除
        Thread thread = _thread;
        _thread = null;
        // Viewの生成ができたフラグを折る
        _isCreate = false;
        // The surface goes once this returns, so the frame being drawn is posted first.
        if (thread != null) {
            try { thread.join(); }
            catch (InterruptedException e) { e.printStackTrace(); }
        }
    }
    
    // Runnable 描画スレッド
    public void run() {
        
        Canvas canvas = null;
        long    startTime = 0;
        
        // Runs until stopTimer or surfaceDestroyed clears _thread, or a new startTimer replaces it.
        while (_thread == Thread.currentThread()) {
            
            try {
                // 設定された間隔で処理を実行
                startTime = System.currentTimeMillis();
                
                // Viewの生成ができているとき
                if (_isCreate == true) {
                    
                    // キャンバスをロック
                    canvas = _holder.lockCanvas();
                    
                    // lockCanvas can return null when no surface is available. That frame is
                    // skipped but is still paced below.
                    if (canvas != null) {
                        
                        // クリアする
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        
                        if (_callback != null) {
                            
                            // キャンバスを設定
                            _callback.setCanvas(canvas);
                            
                            // アップデート
                            _callback.update();
                            
                            // キャンバスに描画
                            _callback.drawView(canvas, _width, _height);
                        }
                    }
                }
            }
            // ゲーム処理でエラーが発生してもスレッドを殺さない
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                
                // A locked canvas is always posted, also when the surface is going, so the lock
                // is released. An IllegalArgumentException from posting is caught so the loop
                // keeps running.
                try {
                    // キャンバスをViewに反映
                    if (canvas != null) _holder.unlockCanvasAndPost(canvas);
                }
                // 不正なキャンバスが渡されたときの例外をキャッチ
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                canvas = null;
                
                // 処理時間を取得
                long waitTime = System.currentTimeMillis() - startTime;
                // 処理時間と設定されたインターバルの時間との差分を出す
                long sleepTime = 1000 / _fps - waitTime;
                
                // 差分時間だけスレッドを眠らせて処理する時間を確保する
                if (sleepTime > 0) {
                    // The frame budget is 1000 / _fps in whole milliseconds. At 25 fps it is 40
                    // ms, so a frame that took 15 ms sleeps 25 ms, and one that took 40 ms or more
                    // does not sleep. _fps is the divisor, so it must be above zero.
                    try { Thread.sleep(sleepTime); }
                    catch (Exception e) { e.printStackTrace(); }
                }
            }
        }
    }
}
