// Stand-in for the Google Analytics library (not available here): turns an uncaught exception into
// the description an ExceptionReporter reports.
package com.google.android.gms.analytics;

public interface ExceptionParser {

    String getDescription(String threadName, Throwable throwable);
}
