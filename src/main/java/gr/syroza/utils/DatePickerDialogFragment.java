package gr.syroza.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A date picker opened on the date given in the arguments ("year", "month" zero-based as in
 * Calendar, "day"). The chosen date goes to the callback. With a limit set, no earlier date can
 * be picked.
 */
public class DatePickerDialogFragment extends DialogFragment {


    private DatePickerDialog.OnDateSetListener callBack;
    // Earliest selectable date in epoch milliseconds, 0 while no limit is set.
    private long tsLimit;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int year = args.getInt("year");
        int month = args.getInt("month");
        int day = args.getInt("day");

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), callBack, year, month, day);
        if (tsLimit > 0) {
            dialog.getDatePicker().setMinDate(tsLimit);
        }
        return dialog;
    }


    public void setCallBack(DatePickerDialog.OnDateSetListener callBack) {
        this.callBack = callBack;
    }


    public void setTsLimit(long tsLimit) {
        this.tsLimit = tsLimit;
    }
}
