// Stand-in for the AT Internet tagging library (not available here, and nothing is sent): the
// site set up once at start, read by ATParams.
package com.atinternet.tag;

import android.content.Context;

public final class ATTag {

    private static ATTag current;

    private final String subdomain;
    private final String siteId;
    private final String subsite;
    private String logDomain;

    private ATTag(String subdomain, String siteId, String subsite) {
        this.subdomain = subdomain;
        this.siteId = siteId;
        this.subsite = subsite;
    }

    /** Sets up the site that every ATParams reports for, and returns it. */
    public static synchronized ATTag init(Context context, String subdomain, String siteId, String subsite) {
        current = new ATTag(subdomain, siteId, subsite);
        return current;
    }

    static synchronized ATTag getCurrent() {
        return current;
    }

    public void setLogDomain(String logDomain) {
        this.logDomain = logDomain;
    }

    /** Where hits would go: the subdomain on the log domain, e.g. "logw312.ati-host.net". */
    String getCollectHost() {
        return subdomain + logDomain;
    }

    String getSiteId() {
        return siteId;
    }

    String getSubsite() {
        return subsite;
    }
}
