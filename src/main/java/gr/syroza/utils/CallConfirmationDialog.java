package gr.syroza.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import gr.syroza.R;
import gr.syroza.vriskotasks.SyrozaApi;

/**
 * Asks before calling the directory's call centre. The caller has already been granted
 * CALL_PHONE, so the positive button places the call itself (ACTION_CALL) after logging it as a
 * call request for the call centre's own listing. Closing the dialog any way tells the listener.
 */
public class CallConfirmationDialog extends DialogFragment {


    private static final String          CALL_CENTER_NUMBER = "11880";

    private DialogListener               listener;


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
        builder.setMessage(R.string.call_dialog_message);

        builder.setPositiveButton(R.string.call_dialog_positive_message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SyrozaApi.callRequest(null, Constants.CALL_11880_TYPE, Constants.CALL_11880_ID);
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + CALL_CENTER_NUMBER));
                        startActivity(callIntent);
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
        super.onStart();

        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.golden_text));
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(getResources().getColor(R.color.golden_text));

    }


    /**
     * Commits allowing state loss: the dialog is shown from the permission callback, which can
     * arrive while the activity is stopped behind the permission request.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag);
        return transaction.commitAllowingStateLoss();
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
