/*
 * Stand-in for Google Analytics v3's EasyTracker (com.google.analytics.tracking.android), which no
 * registry serves. Analytics is a service that is not rebuilt here: hits are accepted and reported
 * nowhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class EasyTracker {

    private static EasyTracker sInstance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }

    /**
     * Drops hits; Google Analytics dispatches them.
     */
    public void send(Map<String, String> params) {
    }
}
