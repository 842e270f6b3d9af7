/*
 * Shows the cities that have theater events this week as a tappable list, and opens the theater
 * listing for the chosen city. onCreate requests the cities from SyrozaApi with the activity as
 * callback. onSuccess hides the spinner, orders the cities, binds them to RegionsAdapter and
 * installs a click listener, while onFail hides the spinner and shows an error dialog. The ordered
 * finalRegionList is the state shared between onSuccess and the click listener, so list positions
 * map straight onto it.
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
import android.widget.ListView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import gr.syroza.R;
import gr.syroza.models.useful.EventCity;
import gr.syroza.vriskotasks.CinemaTheaterHandler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UsefulTheaterRegions extends BaseActivity implements CinemaTheaterHandler<EventCity> {

    private CircularProgressView progressView;
    private ListView resultList;
    private ArrayList<EventCity> finalRegionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_theater_regions_activity);

        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        resultList = (ListView) findViewById(R.id.resultList);

        // The activity passes itself as the CinemaTheaterHandler, so the outcome is reported
        // through onSuccess, onFail or onCancel below, and the spinner stays visible until one of
        // them hides it.
        SyrozaApi.getTheaterCitiesCurrentWeek(this);
    }

    @Override
    public void onSuccess(ArrayList<EventCity> array) {

        finalRegionList = new ArrayList<>();
        ArrayList<EventCity> otherRegionsList = new ArrayList<>();

        progressView.setVisibility(View.GONE);

        // The names come from localized string resources, so the match follows the language the
        // resources resolve to; a city is pinned only when its description equals one of them
        // exactly, case included.
        final String athensName = getResources().getString(R.string.athens);
        final String thessalonikiName = getResources().getString(R.string.thessaloniki);

        // Athens and Thessaloniki go first, the rest follow alphabetically
        for (EventCity region : array) {

            if (region.getDescription().equals(athensName)) {
                finalRegionList.add(region);
            } else if (region.getDescription().equals(thessalonikiName)) {
                finalRegionList.add(region);
            } else {
                otherRegionsList.add(region);
            }

        }

        // Sorting the pinned pair fixes their order by name instead of by arrival order; if the
        // API returns Thessaloniki before Athens, whichever name sorts first by String.compareTo
        // still ends up at position 0.
        Collections.sort(finalRegionList, new AtoZCityComparator());
        Collections.sort(otherRegionsList, new AtoZCityComparator());

        // Appending after both sorts keeps the pinned cities on top; with 2 pinned and 5 others,
        // positions 0 and 1 are pinned and positions 2 to 6 are alphabetical.
        finalRegionList.addAll(otherRegionsList);

        // The adapter gets its own list, but the click listener indexes finalRegionList; both hold
        // the same order, so row n in the list view maps to finalRegionList.get(n).
        RegionsAdapter adapter = new RegionsAdapter(UsefulTheaterRegions.this, new ArrayList<EventCity>(finalRegionList));
        resultList.setAdapter(adapter);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UsefulTheaterRegions.this, UsefulTheaterActivity.class);
                Bundle bundle = new Bundle();
                // The next screen receives the city's Latin description, upper-cased, under the
                // "region" key, not the displayed description.
                bundle.putString("region", finalRegionList.get(position).getLatinDescription().toUpperCase());
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

    }

    @Override
    public void onFail(String error) {
        progressView.setVisibility(View.GONE);
        super.showFailDialog(error);
    }

    /**
     * Nothing happens on cancel; the spinner is left as it is.
     */
    @Override
    public void onCancel() {

    }

    public class AtoZCityComparator implements Comparator<EventCity> {

        @Override
        public int compare(EventCity lhs, EventCity rhs) {
            // Plain String.compareTo, so ordering is by UTF-16 code units, case-sensitive and not
            // locale-aware; uppercase letters sort before lowercase.
            return lhs.getDescription().compareTo(rhs.getDescription());
        }
    }

    public class RegionsAdapter extends BaseAdapter {
        private final String TAG = RegionsAdapter.class.getSimpleName();

        protected ArrayList<EventCity> items;

        /* CONTEXT */
        Context context;
        LayoutInflater inflater;

        public RegionsAdapter(Context context, ArrayList<EventCity> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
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
            EventCity item = items.get(position);

            // A new row is inflated on every call; convertView is not reused.
            View rowView = inflater.inflate(R.layout.category_row, parent, false);

            // Only the first row shows its divider, so it appears above the top entry alone.
            if (position == 0) {
                View divider = rowView.findViewById(R.id.divider);
                divider.setVisibility(View.VISIBLE);
            }

            TextView title = (TextView) rowView.findViewById(R.id.categoryName);
            title.setText(item.getDescription());

            return rowView;
        }

    }
}
