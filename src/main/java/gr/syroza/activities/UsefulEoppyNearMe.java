/*
 * Lists prefectures from the server's regions reply and opens UsefulEoppyRegions with the regions
 * of the row the user taps. onCreate requests the list with this activity as the Handler.
 * onSuccess hides the spinner, fills the ListView through the inner RegionsAdapter and sets the
 * row click listener; onFail hides the spinner and shows the base class error dialog. The items
 * field is shared between onSuccess and the click listener, which reads it by row position.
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

public class UsefulEoppyNearMe extends BaseActivity implements Handler<PharmacyRegionsItem> {

    private ListView resultList;
    /**
     * Server reply kept for the click listener; the adapter holds a copy in the same order, so a
     * row position indexes both lists alike.
     */
    private List<PharmacyRegionsItem> items;
    private CircularProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_eoppy_near_me_activity);

        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        resultList = (ListView) findViewById(R.id.resultList);
        //Region items
        if(SyrozaApi.isLocationAvailable()) {
            // Without location nothing is requested, and the spinner is left as the layout sets
            // it.
            SyrozaApi.getUsefulEopyyRegions(this);
        }
        else
        {
            super.showLocationDialog();
        }
    }

    @Override
    public void onSuccess(Container<PharmacyRegionsItem> container) {
        progressView.setVisibility(View.GONE);
        items = container.getItems();
        UsefulEoppyNearMe.RegionsAdapter regionsAdapter = new UsefulEoppyNearMe.RegionsAdapter(this, new ArrayList<>(items));
        resultList.setAdapter(regionsAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copied into an ArrayList so the regions can go through Bundle.putSerializable
                // under the key "regions".
                ArrayList<Regions> regionItems = new ArrayList<>(items.get(position).getRegions());
                Intent intent = new Intent(UsefulEoppyNearMe.this, UsefulEoppyRegions.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("regions", regionItems);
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

    @Override
    public void onCancel() {

    }

    /**
     * Adapter over a fixed list that shows one prefecture name per row; item ids are just
     * positions.
     */
    public class RegionsAdapter extends BaseAdapter {

        private final String TAG = RegionsAdapter.class.getSimpleName();
        protected ArrayList<PharmacyRegionsItem> items;
        LayoutInflater inflater;
        Context context;

        public RegionsAdapter(Context context, ArrayList<PharmacyRegionsItem> items) {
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
            PharmacyRegionsItem row = items.get(position);
            // A new row is inflated on every call rather than reusing convertView; since the
            // divider is only ever made visible and never hidden, a reused first-row view would
            // carry its divider to other rows.
            convertView = inflater.inflate(R.layout.category_row, parent, false);
            // Only the first row has its divider switched to visible.
            if(position == 0) {
                convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
            TextView categoryName = (TextView) convertView.findViewById(R.id.categoryName);
            categoryName.setText(row.getPrefecture());
            return convertView;
        }
    }
}
