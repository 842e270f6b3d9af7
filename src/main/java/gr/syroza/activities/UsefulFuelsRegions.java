/*
 * Turns the region list carried by the launching intent into a tappable list. onCreate reads the
 * extra once into the regions field, gives that same list to RegionsAdapter and sends each tap
 * through open. Because the adapter and the tap handler share one list in one order, a row's
 * position picks out its region directly. A subclass changes only the screen that opens by
 * overriding open, as UsefulEoppyRegions does.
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
import gr.syroza.models.useful.Regions;

import java.util.ArrayList;

/**
 * Lists the regions of one prefecture, passed in the "regions" extra by UsefulFuelsNearMe.
 * Tapping one opens UsefulFuelsActivity for that region.
 */
public class UsefulFuelsRegions extends BaseActivity {

    private CircularProgressView progressView;

    private ListView resultList;

    private ArrayList<Regions> regions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the pharmacy regions layout, which supplies both the progress view and
        // resultList.
        setContentView(R.layout.useful_pharmacies_regions_activity);

        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        resultList = (ListView) findViewById(R.id.resultList);

        // An absent extra leaves an empty list.
        regions = new ArrayList<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getSerializable("regions") != null) {
            regions = (ArrayList<Regions>) extras.getSerializable("regions");
        }

        RegionsAdapter adapter = new RegionsAdapter(this, regions);
        resultList.setAdapter(adapter);
        // The regions came with the intent, so nothing is loading.
        progressView.setVisibility(View.GONE);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes regions directly because the adapter shows this same list
                // with no header rows, so row 2 is always regions.get(2).
                open(regions.get(position));
            }
        });
    }

    /**
     * Opens the screen for the tapped region. UsefulFuelsActivity both queries with
     * "description" and shows it on the near-me button, so the region's own name is sent.
     */
    protected void open(Regions region) {
        Intent intent = new Intent(this, UsefulFuelsActivity.class);
        intent.putExtra("description", region.getDescription());
        startActivity(intent);
    }

    /**
     * Shows one row per region name. getItemId is just the position, which holds because the list
     * is never changed after onCreate.
     */
    public class RegionsAdapter extends BaseAdapter {
        private final String TAG = RegionsAdapter.class.getSimpleName();

        protected ArrayList<Regions> items;
        LayoutInflater inflater;
        Context context;

        public RegionsAdapter(Context context, ArrayList<Regions> items) {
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
            Regions item = items.get(position);
            // A fresh row is inflated on every call instead of reusing v. A divider made visible
            // for row 0 therefore never shows up on a later row.
            v = inflater.inflate(R.layout.category_row, parent, false);

            if (position == 0) {
                (v.findViewById(R.id.divider)).setVisibility(View.VISIBLE);
            }

            final TextView categoryName = (TextView) v.findViewById(R.id.categoryName);
            categoryName.setText(item.getDescription());

            return v;
        }
    }
}
