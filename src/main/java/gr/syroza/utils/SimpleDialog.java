package gr.syroza.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;

import gr.syroza.R;

/**
 * A message with a single OK button. OK calls the listener, when one is set, so a caller can
 * react to it (most of them leave the screen).
 */
public class SimpleDialog extends DialogFragment {


    private String                       message;
    private DialogListener               listener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);

        builder.setPositiveButton(R.string.simple_dialog_ok_message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is read at click time, so one set after show() still
                        // gets the click.
                        if(listener!=null){
                            listener.onPositiveButtonClicked();
                        }
                    }
                });
        return builder.create();
    }

    @Override
    public void onStart() {
        // The buttons exist only once super.onStart() has shown the dialog.
        super.onStart();

        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.golden_text));

    }


    /**
     * Commits allowing state loss: the dialog is often shown from an answer that arrives after
     * the activity has saved its state, where a plain commit() would throw.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag);
        return transaction.commitAllowingStateLoss();
    }


    public void setMessage(String message) {
        this.message = message;
    }


    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }


    public interface DialogListener {

        /**
         * Called when the OK button is clicked
         */
        void onPositiveButtonClicked();
    }
}
