// Stand-in for the Google Analytics library (not available here): an uncaught-exception handler
// that sends nothing. It logs the crash description and hands the exception on to the handler it
// was given, which then does what it would have done alone.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ExceptionReporter";

    private final Thread.UncaughtExceptionHandler previousHandler;
    private ExceptionParser exceptionParser;

    /** The tracker and context would serve the sending, which this stand-in does not do. */
    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previousHandler, Context context) {
        this.previousHandler = previousHandler;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.exceptionParser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = exceptionParser != null
                ? exceptionParser.getDescription(thread.getName(), throwable)
                : throwable.toString();
        Log.e(TAG, "Uncaught exception: " + description);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
