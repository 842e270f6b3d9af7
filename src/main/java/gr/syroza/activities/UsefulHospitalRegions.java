/*
 * Lists cities with clinics, fetched from SyrozaApi as soon as the screen opens, with no location
 * check. onSuccess fills the list, and tapping a city opens UsefulHospitals with that city's
 * clinics and its id. onFail hides the spinner and shows the error dialog.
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
import gr.syroza.models.useful.CityClinicsItem;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.util.ArrayList;
import java.util.List;

public class UsefulHospitalRegions extends BaseActivity implements Handler<CityClinicsItem> {

    private ListView resultList;
    private CircularProgressView progressView;
    /**
     * Kept so the click listener can look up the tapped city; the adapter holds a copy in the same
     * order, so positions match.
     */
    private List<CityClinicsItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_hospital_regions_activity);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        resultList = (ListView) findViewById(R.id.resultList);

        SyrozaApi.getUsefulCityClinics(this);
    }

    @Override
    public void onSuccess(Container<CityClinicsItem> response) {
        progressView.setVisibility(View.GONE);
        items = response.getItems();
        RegionsAdapter regionsAdapter = new RegionsAdapter(this, new ArrayList<>(items));
        resultList.setAdapter(regionsAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clinics are copied into an ArrayList so they can be put in the bundle as a
                // Serializable under "clinics"; the city id goes under "cityId".
                ArrayList clinics = new ArrayList<>(items.get(position).getClinics());
                Intent intent = new Intent(UsefulHospitalRegions.this, UsefulHospitals.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("clinics", clinics);
                bundle.putInt("cityId", items.get(position).getCity().getId());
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
     * Shows one row per city, using the city's description as the text.
     */
    public class RegionsAdapter extends BaseAdapter {
        private final String TAG = RegionsAdapter.class.getSimpleName();
        LayoutInflater inflater;
        Context context;
        protected ArrayList<CityClinicsItem> items;

        public RegionsAdapter(Context context, ArrayList<CityClinicsItem> items) {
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
            CityClinicsItem item = items.get(position);
            // A new row is inflated on every call and convertView is never reused, so each row
            // starts from the layout's own divider state.
            convertView = inflater.inflate(R.layout.category_row,
                    parent, false);

            // The divider is made visible only on the first row.
            if (position == 0) {
                convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }

            TextView itemName = (TextView) convertView.findViewById(R.id.categoryName);
            itemName.setText(item.getCity().getDescription());
            return convertView;
        }
    }
}
