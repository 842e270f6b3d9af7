/*
 * Confirms clearing the search history with an AlertDialog held in a DialogFragment, and reports
 * the confirmation to a listener registered beforehand through setDialogListener. The dialog
 * clears nothing itself. Without a listener, the positive button only closes the dialog. show
 * commits allowing state loss, so the dialog can be added even after the activity has saved its
 * state.
 */
package gr.syroza.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;

import gr.syroza.R;

/**
 * Asks before the search history is cleared. Only the positive button calls the listener, which
 * does the clearing; the negative one just closes the dialog.
 */
public class ClearHistoryDialog extends DialogFragment {


    /**
     * May be null. A fragment recreated by the framework is built afresh, so this stays unset
     * until setDialogListener is called again.
     */
    private DialogListener               listener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.clear_history_dialog_message);

        builder.setPositiveButton(R.string.clear_history_dialog_positive_message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without this check, a recreated dialog would throw here; with it,
                        // confirming just closes the dialog.
                        if(listener!=null){
                            listener.onPositiveButtonClicked();
                        }
                    }
                });
        builder.setNegativeButton(R.string.dialog_cancel_message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    @Override
    public void onStart() {
        // getButton only returns the buttons once the dialog is shown, and super.onStart shows it,
        // so the colouring must follow this call.
        super.onStart();

        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.golden_text));
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(getResources().getColor(R.color.golden_text));

    }


    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // commitAllowingStateLoss does not throw after onSaveInstanceState the way commit does,
        // but the dialog can then be lost if the state is restored.
        transaction.add(this, tag);
        return transaction.commitAllowingStateLoss();
    }


    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }


    public interface DialogListener {

        /**
         * Called when the clearing is confirmed
         */
        void onPositiveButtonClicked();
    }
}
