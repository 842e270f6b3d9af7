// Stand-in for the AT Internet tagging library (not available here, and nothing is sent): one
// hit's parameters. A page view or click is written to the log instead of being sent.
package com.atinternet.tag;

import android.util.Log;

public class ATParams {

    private static final String TAG = "ATTag";

    public enum clicType {
        action
    }

    private String page;

    public void setPage(String page) {
        this.page = page;
    }

    /** Reports a view of the page set with setPage. */
    public void xt_sendTag() {
        ATTag tag = ATTag.getCurrent();
        Log.d(TAG, "page view " + page + " (site " + tag.getSiteId() + ", subsite " + tag.getSubsite()
                + ", " + tag.getCollectHost() + ")");
    }

    /** Reports a click named name, of the given type, in the given subsite. */
    public void xt_click(String subsite, String name, clicType type) {
        ATTag tag = ATTag.getCurrent();
        Log.d(TAG, "click " + type + " " + name + " (site " + tag.getSiteId() + ", subsite " + subsite
                + ", " + tag.getCollectHost() + ")");
    }
}
