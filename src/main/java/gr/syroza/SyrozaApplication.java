/*
 * Sets up app-wide analytics when the process starts: an ATTag client for page views and click
 * events, and a Google Analytics tracker that also reports uncaught exceptions. onCreate must run
 * before sendPageView or sendPageEvent, because both use the parameters object it creates. It also
 * records in the default shared preferences that the first launch has happened.
 */
package gr.syroza;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import gr.syroza.utils.AnalyticsExceptionParser;

import java.util.HashMap;

public class SyrozaApplication extends Application {

    public enum TrackerName {
        APP_TRACKER,
    }

    private static final String TAG = "SyrozaApplication";

    private String SUBDOMAIN = "logw312";
    private String SITEID = "YOUR_AT_SITE_ID";
    private String LOG_DOMAIN = ".ati-host.net";
    private String SUBSITE = "0";

    /**
     * Trackers created lazily by getTracker, one per enum value, and kept for the life of the
     * application.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();
    private ATTag enedTag;
    private ATParams enedParams;

    /**
     * Sets the page name on the shared parameters object and sends it. The method is synchronized
     * so one caller's page name cannot be sent by another caller.
     */
    public synchronized void sendPageView(String page) {
        enedParams.setPage(page);
        enedParams.xt_sendTag();
    }

    public synchronized void sendPageEvent(String page) {
        enedParams.xt_click(SUBSITE,page,ATParams.clicType.action);
    }

    /**
     * Returns the cached tracker and builds it from the app_tracker XML config on first request.
     * Any other id would be cached and returned as null.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if(trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            }
            else {
                t=null;
            }
            mTrackers.put(trackerId, t);
        }

        return mTrackers.get(trackerId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        enedTag = ATTag.init(this, SUBDOMAIN, SITEID, SUBSITE);
        enedTag.setLogDomain(LOG_DOMAIN);
        enedParams = new ATParams();

        // Wraps the previous default handler, so a crash is reported to the tracker and then still
        // passed on to that earlier handler.
        ExceptionReporter myHandler = new ExceptionReporter(
                getTracker(TrackerName.APP_TRACKER),
                Thread.getDefaultUncaughtExceptionHandler(), this);
        myHandler.setExceptionParser(
                new AnalyticsExceptionParser(this, null));
        // Make myHandler the new default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);

        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        // The value defaults to true when the key is absent, so only the very first run writes
        // false. Later runs leave the preference untouched.
        Boolean firstLaunch = mSettings.getBoolean(getString(R.string.launched_first_time), true);
        SharedPreferences.Editor editor = mSettings.edit();
        if (firstLaunch) {
            editor.putBoolean(getString(R.string.launched_first_time), false);
            editor.apply();
        }

    }
}
