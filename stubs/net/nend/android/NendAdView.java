/*
 * Stand-in for the nend ad SDK's ad view (an ad service that can't be reached here). loadAd answers
 * after the call, on the main thread, as a loaded ad does: it shows a plain placeholder and reports
 * onReceiveAd; a request without a spot id or key fails with FAILED_AD_REQUEST; a tap on the
 * placeholder reports onClick.
 */
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NendAdView extends FrameLayout {

    public enum NendError {
        FAILED_AD_REQUEST,
        FAILED_AD_DOWNLOAD,
        INVALID_RESPONSE_TYPE,
        AD_SIZE_TOO_LARGE,
        AD_SIZE_DIFFERENCES
    }

    private final int spotId;
    private final String apiKey;
    private NendAdListener listener;
    private NendError error;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public void setListener(NendAdListener listener) {
        this.listener = listener;
    }

    public NendError getNendError() {
        return error;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    private void show() {
        removeAllViews();
        if (spotId <= 0 || apiKey == null || apiKey.length() == 0) {
            error = NendError.FAILED_AD_REQUEST;
            if (listener != null) {
                listener.onFailedToReceiveAd(this);
            }
            return;
        }
        error = null;
        TextView ad = new TextView(getContext());
        ad.setText("Ad " + spotId);
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.rgb(255, 224, 102));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(NendAdView.this);
                }
            }
        });
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onReceiveAd(this);
        }
    }
}
