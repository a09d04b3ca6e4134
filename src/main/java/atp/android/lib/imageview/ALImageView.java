/*
 * ImageView that reports each size change to an optional callback; release drops the callback so
 * no further reports are made.
 */
package atp.android.lib.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 
 * @detail
 * 
 * ImageViewクラスをオーバーライドした画像ビュー
 * 
 * 
 */
public class ALImageView extends ImageView {

	/**
	 * Gets the new and the previous width and height of the view.
	 */
	public interface ALImageViewCallback {
		void onViewSizeChange(int w, int h, int oldw, int oldh);
	}

	private ALImageViewCallback _callback;

	public ALImageView(Context context) {
		super(context);
	}

	public ALImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ALImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCallback(ALImageViewCallback callback) {
		_callback = callback;
	}
	
	public void release()
	{
		_callback = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// The change is only passed to the callback when one is set.
		if (_callback != null)
			_callback.onViewSizeChange(w, h, oldw, oldh);
	}
}
