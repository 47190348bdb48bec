/*
 * Keeps a static reference to the running Application, set in onCreate, so App.getInstance() can
 * be called from anywhere, and creates one shared analytics tracker lazily.
 */
package com.lantevo.finder.director;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class App extends Application {

    private static App instance;

    private Tracker tracker;

    public static App getInstance() {
        return instance;
    }

    /**
     * Synchronized so threads calling it concurrently still build only one tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
            tracker.enableAutoActivityTracking(true);
            tracker.enableExceptionReporting(true);
        }
        return tracker;
    }


    @Override
    public void onCreate() {

        super.onCreate();
        instance = this;
    }

}
