// Stand-in for the Google Analytics library (not available here, and nothing is sent): a tracker
// made from a tracker configuration resource.
package com.google.android.gms.analytics;

public class Tracker {

    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    /** The xml resource the tracker was made from. */
    public int getConfigResId() {
        return configResId;
    }
}
