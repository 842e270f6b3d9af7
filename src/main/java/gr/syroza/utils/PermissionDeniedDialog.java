/*
 * Fragment dialog with one OK button that reports closing through an optional DialogListener.
 * Showing it defaults to a commit that tolerates state loss, and onStart restyles the buttons once
 * the dialog exists.
 */
package gr.syroza.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;

import gr.syroza.R;

public class PermissionDeniedDialog extends DialogFragment {


    private DialogListener               listener;


    /**
     * Runs for every way the dialog closes, including back press, outside touch and an OK tap. One
     * OK tap can therefore reach onDialogDismiss both here and from the click handler.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(listener!=null){
            listener.onDialogDismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("TODO: Xoris location to application den mporei na doulepsei");

        builder.setPositiveButton(R.string.simple_dialog_ok_message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(listener!=null){
                            listener.onDialogDismiss();
                        }
                    }
                });
        return builder.create();
    }

    /**
     * super.onStart() shows the dialog, and the buttons exist only after that call, so moving the
     * styling earlier would find no button views.
     */
    @Override
    public void onStart() {
        super.onStart();

        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.golden_text));
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(getResources().getColor(R.color.golden_text));

    }


    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return show(transaction, tag, true);
    }


    /**
     * Adds this fragment to the caller's transaction and commits it, returning the commit id. With
     * allowStateLoss true, the commit does not throw after state has been saved, but the dialog
     * may be lost if the activity is restored.
     */
    public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
        transaction.add(this, tag);
        return allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
    }


    public void setListener(DialogListener listener) {
        this.listener = listener;
    }


    public interface DialogListener {

        /**
         * Called when Dialog is dismissed
         */
        void onDialogDismiss();
    }
}
