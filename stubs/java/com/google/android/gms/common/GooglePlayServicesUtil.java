// Stand-in for the Google Play services client library (not available here): the services check.
// Location here comes from the platform's LocationManager, so the services always count as there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * A dialog telling the user the services cannot be used, for an error code other than SUCCESS.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
