// Stand-in for Google Analytics' Tracker: every hit it is sent goes to the log, with the screen.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // Only logs, whereas the library's Tracker dispatches the hit.
        Log.i("Tracker", screenName + " " + hit);
    }
}
