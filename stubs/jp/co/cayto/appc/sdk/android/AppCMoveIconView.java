/*
 * Stand-in for the AppC ad SDK's icon strip (an ad service that can't be reached here): a plain
 * placeholder strip of square icons.
 */
package jp.co.cayto.appc.sdk.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AppCMoveIconView extends View {
    private static final int ICONS = 4;
    private final Paint paint = new Paint();

    public AppCMoveIconView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(33, 37, 41));
        paint.setColor(Color.rgb(116, 192, 252));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) ICONS;
        float side = Math.min(cell, getHeight()) * 0.6f;
        for (int i = 0; i < ICONS; i++) {
            float left = cell * i + (cell - side) / 2;
            float top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, paint);
        }
    }
}
