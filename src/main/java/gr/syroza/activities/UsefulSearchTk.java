/*
 * Looks up postcodes: when the user presses the keyboard's search action, non-empty text from the
 * zip field is sent to SyrozaApi.searchPostcode. onSuccess puts a placeholder at index 0 of a
 * copied result list so the adapter can draw a column-title row there, and shows how many real
 * results came back. The clear icon follows whether the field has text, and the spinner and list
 * visibility are switched while a search is running.
 */
package gr.syroza.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import gr.syroza.R;
import gr.syroza.models.Container;
import gr.syroza.models.useful.PostcodeItem;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.util.ArrayList;

public class UsefulSearchTk extends BaseActivity implements Handler<PostcodeItem> {

    private CircularProgressView progressView;

    private ImageView clear;

    private EditText zip;
    private TextView resultNumber;
    private ListView resultList;

    private ResultListAdapter adapter;

    private ArrayList<PostcodeItem> items;

    /**
     * Holds the text most recently submitted for a search.
     */
    String input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_search_tk);

        super.sendScreenView(getString(R.string.ga_useful_search_tk_screen_name));
        sendPageView(getString(R.string.ened_useful_post_code_screen_name));

        progressView = (CircularProgressView) findViewById(R.id.progress_view);

        zip = (EditText) findViewById(R.id.zip);
        clear = (ImageView) findViewById(R.id.clear);
        resultNumber = (TextView) findViewById(R.id.result_number);
        resultList = (ListView) findViewById(R.id.resultList);

        zip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The icon appears only while there is text; tapping it sets empty text, which
                // runs this callback again and hides it.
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
                zip.setText("");
            }
        });

        zip.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; it is consumed even when the input is empty,
                // so an empty search does nothing. Other actions return false for default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    input = zip.getText().toString();
                    if (isInputValid(input)) {
                        // The list is hidden and the spinner shown until onSuccess or onFail, and
                        // the keyboard is closed before the request is sent.
                        progressView.setVisibility(View.VISIBLE);
                        resultList.setVisibility(View.GONE);
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(zip.getWindowToken(), 0);
                        SyrozaApi.searchPostcode(UsefulSearchTk.this, input);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Rejects only null or empty text; whitespace-only input is still sent.
     */
    private boolean isInputValid(String input) {
        return input != null && input.length() > 0;
    }

    @Override
    public void onSuccess(Container<PostcodeItem> container) {
        // Copied so that inserting the header does not change the container's own list.
        items = new ArrayList<>(container.getItems());
        int resultCount;

        // With no results no header is added, so the list stays empty, the dialog is shown unless
        // the activity is finishing, and the count reads 0.
        if (items.size() == 0) {
            if (!isFinishing()) {
                SimpleDialog noResultsDialog = new SimpleDialog();
                noResultsDialog.setMessage(getString(R.string.no_results_found_label));
                noResultsDialog.show(getFragmentManager(), "no_results_found");
            }
            resultCount = 0;
        } else {
            // header row at position 0
            items.add(0, new PostcodeItem());
            // The placeholder is left out of the count: for example, 3 results give a 4-item list
            // and a count of 3.
            resultCount = items.size() - 1;
        }

        progressView.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);

        resultNumber.setText(getString(R.string.useful_search_tk_result_number) + " " + resultCount);

        // A new adapter is created for each response and replaces the previous one.
        adapter = new ResultListAdapter(UsefulSearchTk.this, items);
        resultList.setAdapter(adapter);
    }

    @Override
    public void onFail(String message) {
        progressView.setVisibility(View.GONE);
        // resultList keeps the GONE visibility set when the search began; only the spinner is
        // hidden.
        super.showFailDialog(message);
    }

    @Override
    public void onCancel() {

    }

    /**
     * Adapter that expects the header placeholder at position 0 and real postcode items after it.
     */
    public class ResultListAdapter extends BaseAdapter {

        private final String TAG = ResultListAdapter.class.getSimpleName();

        protected ArrayList<PostcodeItem> items;
        LayoutInflater inflater;
        Context context;

        public ResultListAdapter(Context context, ArrayList<PostcodeItem> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View v, ViewGroup parent) {
            TextView zip;
            TextView address;

            PostcodeItem item = items.get(position);

            // Position 0 uses the title layout with fixed column labels and ignores the
            // placeholder's fields. Rows are inflated fresh on every call, so the two layouts can
            // never be mixed up through recycling.
            if (position == 0) {
                v = inflater.inflate(R.layout.tk_title_item_row, parent, false);
                zip = (TextView) v.findViewById(R.id.zip);
                address = (TextView) v.findViewById(R.id.address);
                zip.setText(getString(R.string.useful_search_tk_zip_label));
                address.setText(getString(R.string.useful_search_tk_address_label));
            } else {
                v = inflater.inflate(R.layout.tk_item_row, parent, false);
                zip = (TextView) v.findViewById(R.id.zip);
                address = (TextView) v.findViewById(R.id.address);
                zip.setText(item.getPostalCode());
                // Joins the parts as "address, region, prefecture" under the postal code.
                address.setText(item.getAddress() + ", " + item.getRegion() + ", " + item.getPrefecture());
            }

            return v;
        }

    }
}
