/*
 * Stand-in for the Google Analytics v2 EasyTracker (an analytics service that can't be reached
 * here): one tracker for the app, which keeps the hits sent to it.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();
    private final Tracker tracker = new Tracker();
    private Context context;

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return INSTANCE.tracker;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
