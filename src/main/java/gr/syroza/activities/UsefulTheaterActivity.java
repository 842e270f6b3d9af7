/*
 * Lists the current week's theater events for a region, sorted by title, with a popup that filters
 * them by category; tapping a row opens UsefulTheaterDetail for that event. onCreate reads the
 * region extra and starts the fetch through SyrozaApi, which reports back to onSuccess, onFail or
 * onCancel. onSuccess stores and sorts the events in the items field, and only then builds the
 * category popup, because the categories are read from items. Filtering never changes items:
 * applyFilter builds a new list, and refreshAdapter installs a fresh adapter and row-click
 * listener bound to whichever list is on screen.
 */
package gr.syroza.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import gr.syroza.R;
import gr.syroza.models.useful.BasicEvent;
import gr.syroza.utils.DropDownAdapter;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.vriskotasks.CinemaTheaterHandler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UsefulTheaterActivity extends BaseActivity implements CinemaTheaterHandler<BasicEvent> {

    private ListView resultList;
    private ResultListAdapter adapter;
    /**
     * Full sorted result of the last fetch; set only in onSuccess, never null after it, and the
     * source both for the category list and for every filter.
     */
    private ArrayList<BasicEvent> items;
    private CircularProgressView progressView;
    /**
     * Taken from the launching intent; used for the fetch and forwarded to the detail screen so it
     * queries the same region.
     */
    private String region;
    /**
     * Built by initializeFilters once items is set; the button's click handler only rebuilds it
     * when it is null.
     */
    private ListPopupWindow theaterTypeWindow;
    private RelativeLayout theaterTypeButton;
    private TextView theaterTypeText;

    /**
     * The first entry is always the "all theaters" label, which applyFilter treats as "no filter".
     * After it comes each distinct category name, in the order it first appears in items; an event
     * without a category name adds none, as its row shows none. Because
     * onSuccess sorts items by title first, that is title order, not alphabetical category order.
     */
    private ArrayList<String> getEventCategories() {
        final ArrayList<String> categories = new ArrayList<>();
        categories.add(getString(R.string.all_theaters_label));
        for(BasicEvent event : items) {
            if(event.getCategory() != null && event.getCategory().getName() != null
                    && !categories.contains(event.getCategory().getName())) {
                categories.add(event.getCategory().getName());
            }
        }
        return categories;
    }

    /**
     * Renders one row per event from the list it is given, which may be the full list or a
     * filtered one.
     */
    public class ResultListAdapter extends BaseAdapter {
        private final String TAG = ResultListAdapter.class.getSimpleName();
        protected ArrayList<BasicEvent> items;
        LayoutInflater inflater;
        Context context;

        public ResultListAdapter(Context context, ArrayList<BasicEvent> resultItems) {
            items = resultItems;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BasicEvent item = items.get(position);

            View view = inflater.inflate(R.layout.theater_item_row, parent, false);
            TextView title = (TextView)view.findViewById(R.id.title);
            TextView category = (TextView)view.findViewById(R.id.category);
            TextView theater = (TextView)view.findViewById(R.id.theater);

            // Only the first row shows the divider.
            if(position == 0) {
                View divider = view.findViewById(R.id.divider);
                divider.setVisibility(View.VISIBLE);
            }

            BasicEvent event = items.get(position);

            if(event.getTitle() != null) {
                title.setText(event.getTitle());
            }

            if(event.getCategory() != null && event.getCategory().getName() != null) {
                category.setText(event.getCategory().getName());
            }

            // The venue comes from the first timetable location when it has a name; otherwise the
            // event's own location name is used, and if both are missing the text is left as
            // inflated.
            if(event.getTimeTableLocations() != null
                    && event.getTimeTableLocations().length > 0
                    && event.getTimeTableLocations()[0].getLocation() != null
                    && event.getTimeTableLocations()[0].getLocation().getName() != null) {
                theater.setText(event.getTimeTableLocations()[0].getLocation().getName());
            } else {
                if(event.getLocationName() != null) {
                    theater.setText(event.getLocationName());
                }
            }

            return view;
        }
    }

    /**
     * Events without a title go last, as getView allows for them.
     */
    public class AtoZComparator implements Comparator<BasicEvent> {
        @Override
        public int compare(BasicEvent lhs, BasicEvent rhs) {
            if(lhs.getTitle() == null || rhs.getTitle() == null) {
                // Nulls sort after any title: lhs null and rhs set gives 1; lhs set and rhs null
                // gives -1; both null gives 0. Non-null titles use String.compareTo, which is
                // case-sensitive, so "Zeta" comes before "alpha".
                return lhs.getTitle() == null ? (rhs.getTitle() == null ? 0 : 1) : -1;
            }
            return lhs.getTitle().compareTo(rhs.getTitle());
        }
    }

    /**
     * Each call replaces the adapter and the field, so later notifyDataSetChanged calls reach the
     * adapter now shown.
     */
    private void refreshAdapter(final ArrayList<BasicEvent> items) {
        adapter = new ResultListAdapter(this, items);
        resultList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UsefulTheaterActivity.this, UsefulTheaterDetail.class);
                // The parameter list shadows the field, so a position in a filtered list resolves
                // to the event actually shown in that row.
                intent.putExtra("title", items.get(position).getEncodedTitle());
                intent.putExtra("region", region);
                startActivity(intent);
            }
        });
    }

    private void applyFilter(final String category) {
        ArrayList<BasicEvent> filteredItems = new ArrayList<>();
        // The label that getEventCategories puts first means "show everything"; any other value
        // keeps only events whose category name equals it, so events without a category drop out.
        if(category.equals(getString(R.string.all_theaters_label))) {
            refreshAdapter(items);
        } else {
            for(int i = 0; i < items.size(); i++) {
                if(items.get(i).getCategory() != null && category.equals(items.get(i).getCategory().getName())) {
                    filteredItems.add(items.get(i));
                }
            }
            refreshAdapter(filteredItems);
        }
    }

    private void initializeFilters() {
        theaterTypeWindow = new ListPopupWindow(this);
        theaterTypeWindow.setModal(true);
        theaterTypeWindow.setAnchorView(theaterTypeButton);
        final ArrayList<String> categories = getEventCategories();
        DropDownAdapter adapter = new DropDownAdapter(this, R.layout.drop_down_item, categories);
        theaterTypeWindow.setAdapter(adapter);
        // The listener captures this categories list, so positions stay valid even if items is
        // later replaced.
        theaterTypeWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyFilter(categories.get(position));
                // The adapter field was just replaced by applyFilter through refreshAdapter, so
                // this refreshes the newly installed adapter.
                UsefulTheaterActivity.this.adapter.notifyDataSetChanged();
                theaterTypeText.setText(categories.get(position));
                theaterTypeWindow.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_theater_activity);
        super.sendScreenView(getString(R.string.ga_useful_theater_screen_name));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stays null when the extra is missing; the fetch and the detail screen then receive
            // null.
            region = (extras.getString("region") != null) ? extras.getString("region") : null;
        }

        progressView = (CircularProgressView)findViewById(R.id.progress_view);
        resultList = (ListView)findViewById(R.id.resultList);
        theaterTypeButton = (RelativeLayout)findViewById(R.id.theater_type_button);
        theaterTypeText = (TextView)findViewById(R.id.theater_type_text);
        // Results arrive later through this activity's onSuccess, onFail or onCancel.
        SyrozaApi.getAllEventsTheatersForCurrentWeek(this, region);
    }

    @Override
    public void onSuccess(ArrayList<BasicEvent> items) {

        // The empty-result dialog is skipped while finishing, since showing a fragment on a
        // closing activity is not needed; the rest of the method still runs so the list and filter
        // are ready.
        if((items == null || items.size() == 0) && !isFinishing()) {
            SimpleDialog dialog = new SimpleDialog();
            dialog.setDialogListener(new SimpleDialog.DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // Confirming the dialog leaves the screen.
                    onBackPressed();
                }
            });

            dialog.setMessage(getString(R.string.no_results_found_label));
            dialog.show(getFragmentManager(), "no_results_found");
        }

        progressView.setVisibility(View.GONE);
        // A null result becomes an empty list so getEventCategories, applyFilter and the adapter
        // never see null.
        this.items = (items != null) ? items : new ArrayList<BasicEvent>();

        Collections.sort(this.items, new AtoZComparator());

        // Must follow the assignment and sort above, because the categories are read from
        // this.items.
        initializeFilters();
        theaterTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(theaterTypeWindow != null) {
                    if(theaterTypeWindow.isShowing()) {
                        theaterTypeWindow.dismiss();
                    } else {
                        theaterTypeWindow.show();
                    }
                } else {
                    // Rebuilds the popup without showing it, so a further tap is needed to open
                    // it.
                    initializeFilters();
                }
            }
        });

        refreshAdapter(this.items);
    }

    @Override
    public void onFail(String errorMessage) {
        // The spinner is hidden before the error dialog so it does not keep running behind it.
        progressView.setVisibility(View.GONE);
        showFailDialog(errorMessage);
    }

    @Override
    public void onCancel() {
    }
}
