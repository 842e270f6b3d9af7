/*
 * Lets the user pick a ferry departure port, an optional arrival port and travel dates, then opens
 * UsefulFerryRoutesResults with those choices. On creation it sets the departure date to today,
 * shows the spinner and asks SyrozaApi for departure ports; departureListHandler turns the reply
 * into a dropdown. Picking a departure resets the arrival to "all" and requests that port's
 * arrivals, which arrivalListHandler loads into a second dropdown. Both date pickers store dates
 * as year-month-day strings, and the search button checks that a departure was chosen before
 * passing four extras to the results screen.
 */
package gr.syroza.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import gr.syroza.R;
import gr.syroza.models.Container;
import gr.syroza.models.useful.UsefulDepartureItem;
import gr.syroza.utils.DatePickerDialogFragment;
import gr.syroza.utils.DropDownAdapter;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class UsefulFerryRoutesActivity extends BaseActivity {
    /**
     * All view fields are bound in onCreate and stay null until then.
     */
    private RelativeLayout departureButton;
    private TextView departureText;
    private TextView departureDate;
    private RelativeLayout arrivalButton;
    private TextView arrivalText;
    private TextView arrivalDate;
    private LinearLayout searchButton;

    private CircularProgressView progressView;

    /**
     * Both popups stay null until their list first loads, and each successful load replaces them
     * with a new popup.
     */
    private ListPopupWindow departuresWindow;
    private ListPopupWindow arrivalsWindow;
    /**
     * Kept in the same order as the description lists given to the dropdowns, so a dropdown
     * position indexes straight into these lists.
     */
    public List<UsefulDepartureItem> departureItems;
    public List<UsefulDepartureItem> arrivalItems;

    /**
     * Stays null until a departure is picked from the dropdown; the search button refuses to
     * continue while it is null.
     */
    private String departure;
    /**
     * "all" is the default arrival and is restored each time a new departure is picked.
     */
    private String arrival = "all";

    /**
     * Year-month-day strings without zero padding; the departure value starts as today, while the
     * arrival value stays null until the user picks one.
     */
    private String departureDateValue;
    private String arrivalDateValue;

    Handler<UsefulDepartureItem> departureListHandler = new Handler<UsefulDepartureItem>() {
        @Override
        public void onSuccess(Container<UsefulDepartureItem> container) {
            progressView.setVisibility(View.GONE);
            // Descriptions are copied in list order, so dropdown position i shows
            // departureItems.get(i).
            departureItems = container.getItems();
            final List<String> items = new ArrayList<>();
            for (UsefulDepartureItem item : departureItems) {
                items.add(item.getDescription());
            }
            initializeDeparturesDropdown(items);
            // The departure button only gets its show/hide toggle after the list has loaded; if
            // the popup is missing it is rebuilt from the captured descriptions.
            departureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (departuresWindow != null) {
                        if (departuresWindow.isShowing()) {
                            departuresWindow.dismiss();
                        } else {
                            departuresWindow.show();
                        }
                    } else {
                        initializeDeparturesDropdown(items);
                    }
                }
            });
        }

        @Override
        public void onFail(String message) {
            // The spinner is hidden before the failure dialog so it does not stay on screen behind
            // it.
            progressView.setVisibility(View.GONE);
            showFailDialog(message);
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Runs once for each arrival request, which is made on every departure pick; each success
     * replaces arrivalItems and rebuilds the arrival popup.
     */
    private Handler<UsefulDepartureItem> arrivalListHandler = new Handler<UsefulDepartureItem>() {
        @Override
        public void onSuccess(Container<UsefulDepartureItem> container) {
            progressView.setVisibility(View.GONE);
            arrivalItems = container.getItems();
            final List<String> items = new ArrayList<>();
            for (UsefulDepartureItem item : arrivalItems) {
                items.add(item.getDescription());
            }
            initializeArrivalsDropdown(items);
            arrivalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (arrivalsWindow != null) {
                        if (arrivalsWindow.isShowing()) {
                            arrivalsWindow.dismiss();
                        } else {
                            arrivalsWindow.show();
                        }
                    } else {
                        initializeArrivalsDropdown(items);
                    }
                }
            });
        }

        @Override
        public void onFail(String message) {
            progressView.setVisibility(View.GONE);
            showFailDialog(message);
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Builds a modal popup anchored under the departure button; choosing a row starts the arrival
     * request for that port.
     */
    private void initializeDeparturesDropdown(final List<String> items) {
        departuresWindow = new ListPopupWindow(this);
        departuresWindow.setModal(true);
        departuresWindow.setAnchorView(departureButton);
        final DropDownAdapter adapter = new DropDownAdapter(
                UsefulFerryRoutesActivity.this,
                R.layout.drop_down_item,
                items);
        departuresWindow.setAdapter(adapter);
        departuresWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                progressView.setVisibility(View.VISIBLE);
                // The arrival request is keyed by the chosen item's Latin description, and the
                // same value is stored as the departure sent to the results screen.
                SyrozaApi.getUsefulFerryRoutesArrival(arrivalListHandler, departureItems.get(position).getLatinDescription());

                departure = departureItems.get(position).getLatinDescription();

                // The previous arrival may not be served from the new departure, so it falls back
                // to "all" and its label is reset to match.
                arrival = "all";
                arrivalText.setText(getString(R.string.useful_ferry_routes_all_label));
                departureText.setText(items.get(position));

                progressView.setVisibility(View.VISIBLE);
                departuresWindow.dismiss();
            }
        });
    }

    /**
     * Choosing an arrival only records it and updates the label; no request is made.
     */
    private void initializeArrivalsDropdown(final List<String> items) {
        arrivalsWindow = new ListPopupWindow(this);
        arrivalsWindow.setModal(true);
        arrivalsWindow.setAnchorView(arrivalButton);
        final DropDownAdapter adapter = new DropDownAdapter(
                UsefulFerryRoutesActivity.this,
                R.layout.drop_down_item,
                items);
        arrivalsWindow.setAdapter(adapter);
        arrivalsWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the popup built on the latest arrivalItems, so both
                // lists index the same entries.
                arrival = arrivalItems.get(position).getLatinDescription();

                arrivalText.setText(items.get(position));

                arrivalsWindow.dismiss();
            }
        });
    }

    private DatePickerDialog.OnDateSetListener departureDateCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months count from zero, so monthOfYear 11 becomes 12 in both the shown
            // text and the stored value.
            int month = monthOfYear + 1;
            String date = dayOfMonth + "/" + month + "/" + year;
            // No zero padding is added, so day 5 of month 3 is stored with single digits as
            // year-3-5.
            departureDateValue = year + "-" + month + "-" + dayOfMonth;
            departureDate.setText(date);
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
            // A departure moved past the chosen arrival drags the arrival along with it. For
            // example, an arrival on day 10 followed by a departure picked for day 12 of the same
            // month sets the arrival to day 12 too.
            if (arrivalDateValue != null) {
                if (formatter.parseLocalDate(departureDateValue).isAfter(formatter.parseLocalDate(arrivalDateValue))) {
                    arrivalDateValue = departureDateValue;
                    arrivalDate.setText(date);
                }
            }
        }
    };

    /**
     * No comparison with the departure happens here; the arrival picker relies on the limit set
     * from the departure date when it opens.
     */
    private DatePickerDialog.OnDateSetListener arrivalDateCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            int month = monthOfYear + 1;
            String date = dayOfMonth + "/" + month + "/" + year;
            arrivalDateValue = year + "-" + month + "-" + dayOfMonth;
            arrivalDate.setText(date);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_ferry_routes_activity);

        sendScreenView(getString(R.string.ga_useful_ferry_routes_screen_name));
        sendPageView(getString(R.string.ened_useful_ferry_routes_screen_name));

        progressView = (CircularProgressView) findViewById(R.id.progress_view);

        departureButton = (RelativeLayout) findViewById(R.id.departure_button);
        departureText = (TextView) findViewById(R.id.departure_text);
        departureDate = (TextView) findViewById(R.id.departure_date);
        arrivalButton = (RelativeLayout) findViewById(R.id.arrival_button);
        arrivalText = (TextView) findViewById(R.id.arrival_text);
        arrivalDate = (TextView) findViewById(R.id.arrival_date);
        searchButton = (LinearLayout) findViewById(R.id.search_button);

        departureDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the currently selected
                // departure.
                DatePickerDialogFragment picker = new DatePickerDialogFragment();

                Calendar calendar = Calendar.getInstance();
                Bundle args = new Bundle();
                args.putInt("year", calendar.get(Calendar.YEAR));
                args.putInt("month", calendar.get(Calendar.MONTH));
                args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
                picker.setArguments(args);

                picker.setCallBack(departureDateCallback);
                picker.show(getFragmentManager(), "Date Picker Departure");
            }
        });

        arrivalDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialogFragment picker = new DatePickerDialogFragment();

                // The stored departure string is parsed into a Date so its milliseconds can be
                // passed as the picker's limit; if parsing fails, the stack trace is printed and
                // no limit is set.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = dateFormat.parse(departureDateValue);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {
                    picker.setTsLimit(date.getTime());
                }

                // Like the departure picker, this one opens on today, even when the limit is a
                // later departure date.
                Calendar calendar = Calendar.getInstance();
                Bundle args = new Bundle();
                args.putInt("year", calendar.get(Calendar.YEAR));
                args.putInt("month", calendar.get(Calendar.MONTH));
                args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
                picker.setArguments(args);

                picker.setCallBack(arrivalDateCallback);
                picker.show(getFragmentManager(), "Date Picker Arrival");
            }
        });

        // The departure date defaults to today, so a search with no date chosen still sends a
        // departure date.
        Calendar today = Calendar.getInstance();

        departureDate.setText(today.get(Calendar.DAY_OF_MONTH) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR));
        // Uses the same unpadded year-month-day form as the date callbacks, keeping it comparable
        // in departureDateCallback.
        departureDateValue = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the departure choices are checked; arrival may still be "all" and
                // arrivalDateValue may be null when passed as extras.
                if (departure == null || departureDateValue == null) {
                    Toast.makeText(UsefulFerryRoutesActivity.this, getString(R.string.useful_ferry_routes_error), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(UsefulFerryRoutesActivity.this, UsefulFerryRoutesResults.class);
                    intent.putExtra("departure", departure);
                    intent.putExtra("arrival", arrival);
                    intent.putExtra("departureDate", departureDateValue);
                    intent.putExtra("arrivalDate", arrivalDateValue);
                    startActivity(intent);
                }
            }
        });

        // The spinner stays visible until departureListHandler hides it on success or failure.
        progressView.setVisibility(View.VISIBLE);
        SyrozaApi.getUsefulFerryRoutesDeparture(departureListHandler);
    }
}
