/*
 * Shows a rate-the-app dialog and keeps two launch counters in the default shared preferences. The
 * dialog has three buttons and cannot be cancelled. The positive button opens the app's store page
 * and then raises the launch counter. The negative button only raises the launch counter. The
 * neutral button raises the "later" counter and sets the launch counter back to zero. onStart
 * recolours the buttons after super.onStart() has shown the dialog, because that is when the
 * buttons exist.
 */
package gr.syroza.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;

import gr.syroza.R;

public class RateThisAppDialog extends DialogFragment {
    /**
     * Adds one to the times_started counter. A missing value is read as 1, so the first call
     * stores 2, and after resetDialogPreferences has stored 0 the next call stores 1. apply()
     * writes to disk in the background, but the in-memory value is updated at once.
     */
    private void updateDialogPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int launchCount = prefs.getInt(getString(R.string.times_started), 1);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(getString(R.string.times_started), launchCount+1);
        editor.apply();
    }

    /**
     * Adds one to times_later (a missing value is read as 1, so the first call stores 2) and sets
     * times_started to 0. Both changes go through one editor and are applied together.
     */
    private void resetDialogPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();

        int launchLaterCount = prefs.getInt(getString(R.string.times_later), 1);
        editor.putInt(getString(R.string.times_later), launchLaterCount+1);
        editor.putInt(getString(R.string.times_started), 0);
        editor.apply();
    }

    private void navigateToStore() {
        final String appPackageName = getActivity().getPackageName();

        // The market: scheme is handled only by an installed store app. If none can handle it,
        // startActivity throws ActivityNotFoundException and the catch opens the same package page
        // as a web URL.
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(getString(R.string.rate_message));

        // Order in this handler: open the store, dismiss, then update the counter. The counter
        // step uses getActivity() and getString().
        builder.setPositiveButton(R.string.rate_possitive_message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                navigateToStore();
                dialog.dismiss();

                updateDialogPreferences();
            }
        });

        builder.setNegativeButton(R.string.rate_negative_message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                updateDialogPreferences();
            }
        });

        // "Later" is the only button that resets times_started to 0 instead of raising it.
        builder.setNeutralButton(R.string.rate_later_message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                resetDialogPreferences();
            }
        });

        // This is set on the fragment, not on the builder, so back presses and outside touches
        // cannot dismiss the dialog. Only one of the three buttons can close it, and so the
        // counters are always updated.
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onStart() {
        // super.onStart() shows the dialog. AlertDialog.getButton returns null until then, so the
        // recolouring must come after this call.
        super.onStart();

        ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.golden_text));
        ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.golden_text));
        ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.golden_text));
    }
}
