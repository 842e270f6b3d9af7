/*
 * Lists the regions of one prefecture, received as the serialized "regions" extra, without any
 * network request. Tapping a region opens UsefulPharmaciesActivity with the region's greeklish
 * description as "description", the key used for the API request, and its plain description as
 * "label", the text shown on that screen.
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

public class UsefulPharmaciesRegions extends BaseActivity {

    private CircularProgressView progressView;

    private ListView resultList;

    private ArrayList<Regions> regions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_pharmacies_regions_activity);

        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        resultList = (ListView) findViewById(R.id.resultList);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The cast is unchecked; UsefulPharmaciesNearMe puts an ArrayList of Regions under
            // this key.
            regions = (ArrayList<Regions>) extras.getSerializable("regions");
        }

        RegionsAdapter adapter = new RegionsAdapter(this, regions);
        resultList.setAdapter(adapter);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Both values are read by position from the same list the adapter displays, so the
                // tapped row and the region sent always match.
                String description = regions.get(position).getGreeklishDescription();
                String label = regions.get(position).getDescription();

                Intent intent = new Intent(UsefulPharmaciesRegions.this, UsefulPharmaciesActivity.class);
                intent.putExtra("description", description);
                intent.putExtra("label", label);

                startActivity(intent);
            }
        });
    }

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

        /**
         * Inflates a new row on every call, with a divider only on the first row, and shows the
         * region's plain description, the same text that is passed on as "label".
         */
        public View getView(final int position, View v, ViewGroup parent) {
            Regions item;
            item = items.get(position);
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
