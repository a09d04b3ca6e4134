/*
 * Stand-in for the AppC ad SDK (an ad service that can't be reached here). callWebActivity opens
 * the ad list with a view intent; loadMoveIconView gives a placeholder icon strip.
 */
package jp.co.cayto.appc.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppC {
    static final String AD_LIST_URL = "http://localhost/appc/ad_list";

    private final Activity activity;

    public AppC(Activity activity) {
        this.activity = activity;
    }

    public void callWebActivity() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AD_LIST_URL)));
    }

    public AppCMoveIconView loadMoveIconView() {
        return new AppCMoveIconView(activity);
    }
}
