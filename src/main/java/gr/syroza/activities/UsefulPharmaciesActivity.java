/*
 * Shows on-duty pharmacies as a list or map fragment in R.id.container, loaded through SyrozaApi
 * either for the current location or for a region passed in the launching intent's "description"
 * and "label" extras. onCreate sends the first request, and the time popup resends it for now,
 * today or tomorrow. Every response comes back through onSuccess, which stores the items and
 * sponsor and rebuilds whichever fragment isListShowing selects. The map button and
 * onPremiumMapClicked swap fragments from the stored data without a new request, and the near-me
 * button opens the prefecture chooser.
 */
package gr.syroza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import gr.syroza.R;
import gr.syroza.fragments.UsefulPharmaciesListFragment;
import gr.syroza.fragments.UsefulPharmaciesMapFragment;
import gr.syroza.models.Container;
import gr.syroza.models.Sponsor;
import gr.syroza.models.useful.PharmacyItem;
import gr.syroza.utils.Constants;
import gr.syroza.utils.DropDownAdapter;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.utils.Util;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class UsefulPharmaciesActivity extends BaseActivity implements Handler<PharmacyItem>, UsefulPharmaciesListFragment.PremiumMapListener {

	private static final String TAG = "UsefulPharmaciesActivity";

	private CircularProgressView progressView;

	private FrameLayout blackscreen;

	private LinearLayout mapButton;
	private LinearLayout nearMeButton;
	private LinearLayout timeButton;

	private TextView mapText;
	private TextView timeText;
	private TextView nearMeText;

	private ListPopupWindow timeWindow;

	private ImageView mapImage;

	/**
	 * Last successful response; the map toggle and onPremiumMapClicked rebuild fragments from
	 * these, and while items is still null before the first response both loaders do nothing.
	 */
	private List<PharmacyItem> items;
	private Sponsor sponsor;

	private int selectedOption;

	/**
	 * Tracks which fragment is in the container, starting with the list, so a new time filter
	 * re-renders in the view the user is already on.
	 */
	private boolean isListShowing = true;

	private String region;
	private String label;

	private View.OnClickListener filterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedOption = v.getId();

			switch (selectedOption) {
				case R.id.map_button:
					// The button always names the other view: while the list shows, it reads the
					// map label, and after switching to the map it shows the list label and icon.
					if (isListShowing) {
						loadMap(items, sponsor, null);

						isListShowing = false;
						mapText.setText(getString(R.string.result_list_label));
						mapImage.setImageResource(R.drawable.list);
					} else {
						loadItems(items, sponsor);

						isListShowing = true;
						mapText.setText(getString(R.string.result_map_label));
						mapImage.setImageResource(R.drawable.map);
					}
					break;
				case R.id.near_me_button:
					Intent intent = new Intent(UsefulPharmaciesActivity.this, UsefulPharmaciesNearMe.class);
					startActivity(intent);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useful_pharmacies_activity);

		super.sendScreenView(getString(R.string.ga_useful_pharmacies_screen_name));
		sendPageView(getString(R.string.ened_useful_pharmacies_screen_name));

		// When region stays null the screen works from the current location; when "description" is
		// present it becomes the region key for the API and "label" is shown in the near-me text.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			region = extras.getString("description");
			label = extras.getString("label");
		}

		blackscreen = (FrameLayout) findViewById(R.id.blackscreen);

		progressView = (CircularProgressView) findViewById(R.id.progress_view);

		mapButton = (LinearLayout) findViewById(R.id.map_button);
		nearMeButton = (LinearLayout) findViewById(R.id.near_me_button);
		timeButton = (LinearLayout) findViewById(R.id.time_button);

		timeText = (TextView) findViewById(R.id.time_text);
		mapText = (TextView) findViewById(R.id.map_text);
		nearMeText = (TextView) findViewById(R.id.near_me_text);

		mapImage = (ImageView) findViewById(R.id.map_image);

		mapButton.setOnClickListener(filterClickListener);
		nearMeButton.setOnClickListener(filterClickListener);

		// Built before the click listener is attached, so the first tap can show the popup; the
		// listener rebuilds it only if it is null.
		initializeTimePopupWindow();

		timeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timeWindow != null) {
					if (timeWindow.isShowing()) {
						timeWindow.dismiss();
					} else {
						timeWindow.show();
					}
				} else {
					initializeTimePopupWindow();
				}
			}
		});

		// The location-based request starts at NOW and the region-based one at TODAY; the
		// blackscreen overlay stays up until onSuccess or onFail hides it.
		if (SyrozaApi.isLocationAvailable()) {
			if (region == null) {
				SyrozaApi.getUsefulPharmacies(this, Constants.PharmacyDays.NOW);
				timeText.setText(getString(R.string.time_now_label));
			} else {
				SyrozaApi.getUsefulPharmaciesByRegion(this, region, Constants.PharmacyDays.TODAY);
				nearMeText.setText(label);
				timeText.setText(getString(R.string.time_today_label));
			}
			blackscreen.setVisibility(View.VISIBLE);
		} else {
			super.showLocationDialog();
		}
	}

	/**
	 * Builds the anchored popup whose rows 0, 1 and 2 map to NOW, TODAY and TOMORROW in the click
	 * listener below. The dates in the labels are computed once, when the popup is built.
	 */
	private void initializeTimePopupWindow() {
		timeWindow = new ListPopupWindow(this);
		timeWindow.setWidth((int) Util.convertDpToPixel(170, this));
		timeWindow.setModal(true);
		timeWindow.setAnchorView(timeButton);

		Date date = new Date();

		SimpleDateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy");

		Calendar c = new GregorianCalendar();
		c.setTime(date);
		c.add(Calendar.DATE, 1); //same with c.add(Calendar.DAY_OF_MONTH, 1);

		// The today and tomorrow rows append a dd/MM/yyyy date to their label; the calendar
		// addition above rolls the last day of a month into the first day of the next.
		DropDownAdapter adapter = new DropDownAdapter(this, android.R.layout.simple_list_item_1, new String[]{

				getString(R.string.time_now_label),
				getString(R.string.time_today_label) + " " + android.text.format.DateFormat.format("dd/MM/yyyy", new Date()).toString(),
				getString(R.string.time_tomorrow_label) + " " + dfDate.format(c.getTime())
		});

		timeWindow.setAdapter(adapter);

		timeWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each choice repeats the region branch used in onCreate; the time text gets the
				// plain label without the date.
				if (SyrozaApi.isLocationAvailable()) {
					switch (position) {

						case 0:
							if (region == null) {
								SyrozaApi.getUsefulPharmacies(UsefulPharmaciesActivity.this, Constants.PharmacyDays.NOW);
							} else {
								SyrozaApi.getUsefulPharmaciesByRegion(UsefulPharmaciesActivity.this, region, Constants.PharmacyDays.NOW);
							}
							timeText.setText(getString(R.string.time_now_label));
							break;
						case 1:
							if (region == null) {
								SyrozaApi.getUsefulPharmacies(UsefulPharmaciesActivity.this, Constants.PharmacyDays.TODAY);
							} else {
								SyrozaApi.getUsefulPharmaciesByRegion(UsefulPharmaciesActivity.this, region, Constants.PharmacyDays.TODAY);
							}
							timeText.setText(getString(R.string.time_today_label));
							break;
						case 2:
							if (region == null) {
								SyrozaApi.getUsefulPharmacies(UsefulPharmaciesActivity.this, Constants.PharmacyDays.TOMORROW);
							} else {
								SyrozaApi.getUsefulPharmaciesByRegion(UsefulPharmaciesActivity.this, region, Constants.PharmacyDays.TOMORROW);
							}
							timeText.setText(getString(R.string.time_tomorrow_label));
							break;
					}
					blackscreen.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.VISIBLE);
				} else {
					UsefulPharmaciesActivity.super.showLocationDialog();
				}

				// Dismissed in every case, including when location is unavailable and no request
				// is made.
				timeWindow.dismiss();
			}
		});
	}

	@Override
	public void onSuccess(Container<PharmacyItem> container) {
		// An empty list shows the dialog but still falls through, so the empty list is rendered; a
		// null list also shows the dialog, but both loaders then skip and the previous fragment
		// stays.
		if (container.getItems() == null || (container.getItems().size() == 0 && !isFinishing())) {
			SimpleDialog noResultsDialog = new SimpleDialog();
			noResultsDialog.setMessage(getString(R.string.no_results_found_label));
			noResultsDialog.show(getFragmentManager(), "no_results_found");
		}

		items = container.getItems();
		sponsor = container.getSponsor();

		if (isListShowing) {
			loadItems(items, sponsor);
		} else {
			loadMap(items, sponsor, null);
		}

		progressView.setVisibility(View.GONE);
		blackscreen.setVisibility(View.GONE);
	}

	/**
	 * Replaces the container with a list fragment built from an ArrayList copy of the items.
	 * commitAllowingStateLoss lets a response that arrives after the state was saved still commit
	 * instead of throwing.
	 */
	private void loadItems(List<PharmacyItem> items, Sponsor sponsor) {
		if (items != null && !isFinishing()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.container, UsefulPharmaciesListFragment.newInstance(new ArrayList<PharmacyItem>(items), sponsor));
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * focusedItem is null when called from the toggle or onSuccess, and is the chosen pharmacy
	 * when called from onPremiumMapClicked.
	 */
	private void loadMap(List<PharmacyItem> items, Sponsor sponsor, PharmacyItem focusedItem) {
		if (items != null && !isFinishing()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.container, UsefulPharmaciesMapFragment.newInstance(new ArrayList<PharmacyItem>(items), sponsor, focusedItem));
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onFail(String message) {
		progressView.setVisibility(View.GONE);
		blackscreen.setVisibility(View.GONE);
		super.showFailDialog(message);
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onPremiumMapClicked(PharmacyItem pharmacy) {
		loadMap(items, sponsor, pharmacy);

		isListShowing = false;
		mapText.setText(getString(R.string.result_list_label));
		mapImage.setImageResource(R.drawable.list);
	}

}
