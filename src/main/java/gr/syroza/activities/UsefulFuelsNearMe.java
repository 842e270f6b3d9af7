/*
 * Lists prefectures with fuel stations, fetched from SyrozaApi, so the user can pick a region. The
 * request is made only when location is available; if not, the location dialog is shown and the
 * list stays empty. onSuccess fills the list, and tapping a row opens UsefulFuelsRegions with that
 * prefecture's regions.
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
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.util.ArrayList;
import java.util.List;

public class UsefulFuelsNearMe extends BaseActivity implements Handler<PharmacyRegionsItem> {

    private ListView resultList;
    private CircularProgressView progressView;
    /**
     * Kept so the click listener can look up the tapped row; the adapter holds a copy in the same
     * order, so a list position points to the same entry in both.
     */
    private List<PharmacyRegionsItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_fuels_near_me);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        resultList = (ListView) findViewById(R.id.resultList);

        if (SyrozaApi.isLocationAvailable()) {
            SyrozaApi.getUsefulGasRegions(this);
        } else {
            showLocationDialog();
        }
    }

    @Override
    public void onSuccess(Container<PharmacyRegionsItem> response) {
        progressView.setVisibility(View.GONE);
        items = response.getItems();
        RegionsAdapter regionsAdapter = new RegionsAdapter(this, new ArrayList<>(items));
        resultList.setAdapter(regionsAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The regions are copied into an ArrayList so they can be put in the bundle as a
                // Serializable under the key "regions".
                ArrayList regions = new ArrayList<>(items.get(position).getRegions());
                Intent intent = new Intent(UsefulFuelsNearMe.this, UsefulFuelsRegions.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("regions", regions);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onFail(String error) {
        progressView.setVisibility(View.GONE);
        showFailDialog(error);
    }

    @Override
    public void onCancel() {

    }

    /**
     * Shows one row per prefecture, with the prefecture name as the text.
     */
    public class RegionsAdapter extends BaseAdapter {
        private final String TAG = RegionsAdapter.class.getSimpleName();
        LayoutInflater inflater;
        Context context;
        protected ArrayList<PharmacyRegionsItem> items;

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PharmacyRegionsItem item = items.get(position);
            // A new row is inflated on every call and convertView is never reused, so the divider
            // below starts in its layout default for each row.
            convertView = inflater.inflate(R.layout.category_row,
                    parent, false);

            // The divider is made visible only on the first row.
            if (position == 0) {
                convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }

            TextView itemName = (TextView) convertView.findViewById(R.id.categoryName);
            itemName.setText(item.getPrefecture());
            return convertView;
        }
    }

}
