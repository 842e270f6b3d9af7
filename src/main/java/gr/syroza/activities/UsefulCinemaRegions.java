/*
 * Loads the cities that have movie showings this week and lists them for the user to pick one.
 * onSuccess puts Athens and Thessaloniki first, matched against localized string resources and
 * sorted by name, then the remaining cities sorted by name. Tapping a row opens
 * UsefulCinemaActivity with the city's upper-cased Latin description as the region. A failed
 * request hides the spinner and shows the error dialog.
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

public class UsefulCinemaRegions extends BaseActivity implements CinemaTheaterHandler<EventCity> {
	private CircularProgressView progressView;
	private ListView resultList;

	/**
	 * Holds the final display order and is read by the click listener; the adapter gets a copy
	 * with the same order, so positions match.
	 */
	private ArrayList<EventCity> finalRegionList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useful_cinema_regions_activity);
		progressView = (CircularProgressView) findViewById(R.id.progress_view);

		resultList = (ListView) findViewById(R.id.resultList);

		SyrozaApi.getMovieCitiesCurrentWeek(this);
	}

	@Override
	public void onSuccess(ArrayList<EventCity> list) {
		finalRegionList = new ArrayList<EventCity>();
		ArrayList<EventCity> otherRegionsList = new ArrayList<EventCity>();

		progressView.setVisibility(View.GONE);
		String athensStr = UsefulCinemaRegions.this.getResources().getString(R.string.athens);
		String thessalonikiStr = UsefulCinemaRegions.this.getResources().getString(R.string.thessaloniki);
		for (EventCity city : list) {
			// Only descriptions equal to the localized Athens or Thessaloniki strings go to the
			// top group; any other spelling is listed with the other cities.
			if (city.getDescription().equals(athensStr)) {
				finalRegionList.add(city);
				continue;
			}
			if (city.getDescription().equals(thessalonikiStr)) {
				finalRegionList.add(city);
				continue;
			}
			otherRegionsList.add(city);
		}

		Collections.sort(finalRegionList, new AtoZCityComparator());
		Collections.sort(otherRegionsList, new AtoZCityComparator());
		// The two top cities come first, followed by the sorted rest, for example Athens,
		// Thessaloniki, then the others from A to Z.
		finalRegionList.addAll(otherRegionsList);

		RegionsAdapter adapter = new RegionsAdapter(this, new ArrayList<EventCity>(finalRegionList));
		resultList.setAdapter(adapter);

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UsefulCinemaRegions.this, UsefulCinemaActivity.class);
				Bundle b = new Bundle();
				// The Latin name is upper-cased before it is passed on as the "region" extra.
				b.putString("region", finalRegionList.get(position).getLatinDescription().toUpperCase());
				intent.putExtras(b);
				startActivity(intent);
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

	public class AtoZCityComparator implements Comparator<EventCity> {
		public int compare(EventCity c1, EventCity c2) {
			// String.compareTo orders by character codes, not by locale-aware collation.
			return c1.getDescription().compareTo(c2.getDescription());
		}
	}

	public class RegionsAdapter extends BaseAdapter {
		private final String TAG = RegionsAdapter.class.getSimpleName();
		protected ArrayList<EventCity> items;
		LayoutInflater inflater;
		Context context;

		public RegionsAdapter(Context context, ArrayList<EventCity> data) {
			items = data;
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

			// A new row is inflated on every call and convertView is not reused.
			View view = inflater.inflate(R.layout.category_row, parent, false);
			// The divider is made visible only on the first row.
			if (position == 0) {
				View divider = view.findViewById(R.id.divider);
				divider.setVisibility(View.VISIBLE);
			}

			TextView categoryName = (TextView) view.findViewById(R.id.categoryName);

			categoryName.setText(item.getDescription());

			return view;
		}
	}
}
