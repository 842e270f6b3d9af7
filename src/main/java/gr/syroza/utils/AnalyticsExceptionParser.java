package gr.syroza.utils;

import android.content.Context;

import com.google.android.gms.analytics.ExceptionParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Describes a crash for the analytics report: the root cause's class and message, the place where
 * it happened in the app's own code and the thread, e.g.
 * "NullPointerException: msg (@HomeScreenActivity:onCreate:120) {main}". The app's code is the
 * application package plus any extra packages given; when no frame of the stack belongs to them,
 * the top frame is named.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

    private List<String> packages = new ArrayList<>();

    public AnalyticsExceptionParser(Context context, Collection<String> additionalPackages) {
        packages.add(context.getPackageName());
        if (additionalPackages != null) {
            packages.addAll(additionalPackages);
        }
    }

    @Override
    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }

        StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        if (cause.getMessage() != null) {
            description.append(": ").append(cause.getMessage());
        }
        StackTraceElement element = getBestElement(cause.getStackTrace());
        if (element != null) {
            String className = element.getClassName();
            description.append(" (@")
                    .append(className.substring(className.lastIndexOf('.') + 1))
                    .append(':').append(element.getMethodName())
                    .append(':').append(element.getLineNumber())
                    .append(')');
        }
        description.append(" {").append(threadName).append('}');
        return description.toString();
    }

    /**
     * The first frame in the app's packages, else the top frame, or null for an empty stack.
     */
    private StackTraceElement getBestElement(StackTraceElement[] elements) {
        if (elements.length == 0) {
            return null;
        }
        for (StackTraceElement element : elements) {
            for (String pkg : packages) {
                if (element.getClassName().startsWith(pkg + ".")) {
                    return element;
                }
            }
        }
        return elements[0];
    }
}
