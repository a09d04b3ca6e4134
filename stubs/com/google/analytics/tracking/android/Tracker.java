/*
 * Stand-in for the Google Analytics v2 tracker (an analytics service that can't be reached here):
 * it logs and keeps every hit sent, so a run can show them.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    private final List<String> sentHits = new ArrayList<String>();

    public void sendView(String appScreen) {
        record("view:" + appScreen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        record("event:" + category + "/" + action + "/" + label + "/" + value);
    }

    public List<String> getSentHits() {
        return sentHits;
    }

    private void record(String hit) {
        sentHits.add(hit);
        Log.i("Analytics", hit);
    }
}
