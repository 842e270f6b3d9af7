// Stand-in for the Google Analytics library (not available here, and nothing is sent): hands out
// trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /** One shared instance for the whole process. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A new tracker set up by the given xml resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
