/*
 * Looks up a business by its Greek tax number and lays out the registry record. Pressing the
 * keyboard's search key checks the trimmed field, shows the spinner, hides any earlier result and
 * the keyboard, and calls SyrozaApi.searchTaxcode with this activity as the handler. The reply
 * comes back through onSuccess or onFail, and both hide the spinner first. onSuccess fills each
 * result line through setLine: nested join calls build the composite values and getStatus turns
 * the flag into a status label. The result view is shown again only when a record was found.
 */
package gr.syroza.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import gr.syroza.R;
import gr.syroza.models.Container;
import gr.syroza.models.useful.TaxcodeItem;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

/**
 * Tax number (ΑΦΜ) lookup. The user types the 9-digit number into afm and presses the search key;
 * the business found is shown below as label and value lines.
 */
public class UsefulSearchAfm extends BaseActivity implements Handler<TaxcodeItem> {

    private CircularProgressView progressView;

    private ImageView clear;

    private EditText afm;
    private ScrollView resultLayout;

    private TextView resultAfm;
    private TextView resultOnomasia;
    private TextView resultCommerTitle;
    private TextView resultAddress;
    private TextView resultDoy;
    private TextView resultActivity;
    private TextView resultRegistDate;
    private TextView resultStopDate;
    private TextView resultStatus;
    private TextView resultPhone;
    private TextView resultFax;

    /**
     * Set from the trimmed field on every search key press, valid or not. Only a value that passes
     * isInputValid is sent.
     */
    String input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_search_afm);

        // Two screen reports go out on each creation, each with its own screen-name string.
        super.sendScreenView(getString(R.string.ga_useful_search_afm_screen_name));
        sendPageView(getString(R.string.ened_useful_afm_screen_name));

        progressView = (CircularProgressView) findViewById(R.id.progress_view);

        afm = (EditText) findViewById(R.id.afm);
        clear = (ImageView) findViewById(R.id.clear);
        resultLayout = (ScrollView) findViewById(R.id.result_layout);

        resultAfm = (TextView) findViewById(R.id.result_afm);
        resultOnomasia = (TextView) findViewById(R.id.result_onomasia);
        resultCommerTitle = (TextView) findViewById(R.id.result_commer_title);
        resultAddress = (TextView) findViewById(R.id.result_address);
        resultDoy = (TextView) findViewById(R.id.result_doy);
        resultActivity = (TextView) findViewById(R.id.result_activity);
        resultRegistDate = (TextView) findViewById(R.id.result_regist_date);
        resultStopDate = (TextView) findViewById(R.id.result_stop_date);
        resultStatus = (TextView) findViewById(R.id.result_status);
        resultPhone = (TextView) findViewById(R.id.result_phone);
        resultFax = (TextView) findViewById(R.id.result_fax);

        afm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the field holds text.
                if (editable != null && editable.length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field runs afterTextChanged with no text, which hides this icon.
                // Any result already shown stays on screen.
                afm.setText("");
            }
        });

        afm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Returning false leaves other editor actions
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trimming lets " 123456789 " pass as "123456789".
                    input = afm.getText().toString().trim();
                    if (isInputValid(input)) {
                        // The old result is hidden before the request, so it is not left on screen
                        // while the new one loads or after a search that finds nothing.
                        progressView.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(afm.getWindowToken(), 0);
                        SyrozaApi.searchTaxcode(UsefulSearchAfm.this, input);
                    } else {
                        // Invalid input only marks the field. The previous result and the spinner
                        // state are left unchanged.
                        afm.setError(getString(R.string.useful_search_afm_invalid));
                    }
                    // The search action is consumed even when the input is invalid, so no default
                    // handling runs for it.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A tax number is exactly nine digits.
     */
    private boolean isInputValid(String input) {
        // matches tests the whole string, so "12345678" (eight digits) and "12345678a" fail.
        // Leading zeros are kept, so "012345678" passes.
        return input != null && input.matches("[0-9]{9}");
    }

    /**
     * Shows "label value" in the line, or hides the line when the value is empty.
     */
    private void setLine(TextView line, int labelId, String value) {
        // Text made only of spaces counts as empty and hides the line.
        if (value != null && value.trim().length() > 0) {
            line.setText(getString(labelId) + " " + value.trim());
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
        }
    }

    /**
     * Joins two parts with the separator, leaving out an empty one, e.g. (" ", "Street", "12")
     * gives "Street 12" and (" ", "Street", null) gives "Street".
     */
    private String join(String separator, String first, String second) {
        // If both parts are empty or null the result is "", which setLine then hides. For the
        // address, a missing number and zip code give "Street, Area".
        boolean hasFirst = first != null && first.trim().length() > 0;
        boolean hasSecond = second != null && second.trim().length() > 0;
        if (hasFirst && hasSecond) {
            return first.trim() + separator + second.trim();
        }
        return hasFirst ? first.trim() : (hasSecond ? second.trim() : "");
    }

    @Override
    public void onSuccess(Container<TaxcodeItem> container) {
        // Hidden before the empty check, so the spinner also stops when nothing is found.
        progressView.setVisibility(View.GONE);

        // One tax number names one business, so only the first item is shown.
        if (container.getItems() == null || container.getItems().size() == 0) {
            // The dialog is skipped when the activity is already closing.
            if (!isFinishing()) {
                SimpleDialog noResultsDialog = new SimpleDialog();
                noResultsDialog.setMessage(getString(R.string.no_results_found_label));
                noResultsDialog.show(getFragmentManager(), "no_results_found");
            }
            return;
        }

        // Any further items in the container are ignored.
        TaxcodeItem item = container.getItems().get(0);

        setLine(resultAfm, R.string.useful_search_afm_afm_label, item.getAfm());
        setLine(resultOnomasia, R.string.useful_search_afm_onomasia_label, item.getOnomasia());
        setLine(resultCommerTitle, R.string.useful_search_afm_commer_title_label, item.getCommerTitle());
        // e.g. "Street 12, 10558, Area"
        setLine(resultAddress, R.string.useful_search_afm_address_label,
                join(", ", join(", ", join(" ", item.getPostalAddress(), item.getPostalAddressNo()), item.getPostalZipCode()), item.getParDescription()));
        // code then name, for the tax office and for the activity
        setLine(resultDoy, R.string.useful_search_afm_doy_label, join(" ", item.getDoy(), item.getDoyDescr()));
        setLine(resultActivity, R.string.useful_search_afm_activity_label, join(" ", item.getFacActivity(), item.getActLongDescr()));
        // Dates are shown exactly as received, with no parsing or formatting.
        setLine(resultRegistDate, R.string.useful_search_afm_regist_date_label, item.getRegistDate());
        setLine(resultStopDate, R.string.useful_search_afm_stop_date_label, item.getStopDate());
        // A null flag passes through getStatus as null, so the status line is hidden.
        setLine(resultStatus, R.string.useful_search_afm_status_label, getStatus(item.getDeactivationFlag()));
        setLine(resultPhone, R.string.useful_search_afm_phone_label, item.getFirmPhone());
        setLine(resultFax, R.string.useful_search_afm_fax_label, item.getFirmFax());

        // Made visible only after every line has been set, so the record never appears half
        // filled.
        resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The registry's flag: "1" is an active tax number, "2" a deactivated one. Any other value is
     * shown as it came.
     */
    private String getStatus(String deactivationFlag) {
        // Comparing from the literal side keeps a null flag from throwing. The null is returned as
        // it is.
        if ("1".equals(deactivationFlag)) {
            return getString(R.string.useful_search_afm_status_active);
        } else if ("2".equals(deactivationFlag)) {
            return getString(R.string.useful_search_afm_status_inactive);
        }
        return deactivationFlag;
    }

    @Override
    public void onFail(String message) {
        // The result view stays hidden from the search start, so a failed search shows no stale
        // record.
        progressView.setVisibility(View.GONE);
        super.showFailDialog(message);
    }

    /**
     * Nothing happens on cancel. The spinner and result view are left as they are.
     */
    @Override
    public void onCancel() {

    }
}
