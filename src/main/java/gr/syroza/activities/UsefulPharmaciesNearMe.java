/*
 * Lists the prefectures returned by SyrozaApi.getUsefulPharmacyRegions, one row each. Tapping a
 * prefecture passes its regions, under the "regions" extra, to UsefulPharmaciesRegions, which then
 * opens UsefulPharmaciesActivity for one region. The request is sent only when location is
 * available; otherwise the location dialog is shown and the list stays empty.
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
import gr.syroza.models.Container;
import gr.syroza.models.useful.PharmacyRegionsItem;
import gr.syroza.models.useful.Regions;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.util.ArrayList;
import java.util.List;

public class UsefulPharmaciesNearMe extends BaseActivity implements Handler<PharmacyRegionsItem> {

    private CircularProgressView progressView;

    private ListView resultList;

    private List<PharmacyRegionsItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_pharmacies_near_me_activity);

        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        resultList = (ListView) findViewById(R.id.resultList);

        if (SyrozaApi.isLocationAvailable()) {
            SyrozaApi.getUsefulPharmacyRegions(this);
        } else {
            super.showLocationDialog();
        }
    }

    @Override
    public void onSuccess(Container<PharmacyRegionsItem> container) {
        progressView.setVisibility(View.GONE);

        // Kept in a field because the click listener looks up the tapped prefecture by position,
        // which matches the adapter's copy since both share the same order.
        items = container.getItems();

        RegionsAdapter adapter = new RegionsAdapter(this, new ArrayList<>(items));
        resultList.setAdapter(adapter);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Copied into an ArrayList so it can go into the Bundle with putSerializable; the
                // "regions" key must match what UsefulPharmaciesRegions reads.
                ArrayList<Regions> regions = new ArrayList<>(items.get(position).getRegions());

                Intent intent = new Intent(UsefulPharmaciesNearMe.this, UsefulPharmaciesRegions.class);

                Bundle info = new Bundle();
                info.putSerializable("regions", regions);
                intent.putExtras(info);

                startActivity(intent);
            }
        });
    }

    @Override
    public void onFail(String message) {
        // No list is set, so after a failure the screen shows only the failure dialog.
        progressView.setVisibility(View.GONE);
        super.showFailDialog(message);
    }

    @Override
    public void onCancel() {

    }

    /**
     * Adapter with one row per prefecture, using the row position as its id.
     */
    public class RegionsAdapter extends BaseAdapter {
        private final String TAG = RegionsAdapter.class.getSimpleName();

        protected ArrayList<PharmacyRegionsItem> items;
        LayoutInflater inflater;
        Context context;

        public RegionsAdapter(Context context, ArrayList<PharmacyRegionsItem> items) {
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
            PharmacyRegionsItem item;
            item = items.get(position);
            // convertView is ignored and every row is inflated fresh, so the divider made visible
            // for position 0 can never carry over to another row through view recycling.
            v = inflater.inflate(R.layout.category_row, parent, false);

            if (position == 0) {
                (v.findViewById(R.id.divider)).setVisibility(View.VISIBLE);
            }

            final TextView categoryName = (TextView) v.findViewById(R.id.categoryName);
            categoryName.setText(item.getPrefecture());

            return v;
        }
    }
}
