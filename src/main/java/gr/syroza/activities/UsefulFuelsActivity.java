/*
 * Shows fuel stations for one fuel type, either as a sorted list or on a map, and lets the user
 * switch fuel type, sort order and view. Each request to SyrozaApi reports back through onSuccess
 * or onFail, which store the items and sponsor and hide the overlay. The fields items, sponsor,
 * isSortDistance and isListShowing are shared by every listener: sort clicks and answers reorder
 * items in place, and loadItems or loadMap then rebuild the fragment from a copy. An optional
 * "description" extra selects a region search in place of a location search.
 */
package gr.syroza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import gr.syroza.fragments.UsefulFuelsListFragment;
import gr.syroza.fragments.UsefulFuelsMapFragment;
import gr.syroza.models.Container;
import gr.syroza.models.Sponsor;
import gr.syroza.models.useful.FuelItem;
import gr.syroza.utils.Constants;
import gr.syroza.utils.DropDownAdapter;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.utils.Util;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UsefulFuelsActivity extends BaseActivity implements Handler<FuelItem>, UsefulFuelsListFragment.ClickMapListener {

    /**
     * True while the list fragment is in the container and false while the map is; onSuccess reads
     * it to decide which fragment to rebuild with new results.
     */
    public boolean isListShowing = true;
    private FrameLayout blackscreen;
    private TextView sortDistance;
    private TextView sortPrice;
    private LinearLayout sortOptions;
    private LinearLayout mapButton;
    private LinearLayout nearMeButton;
    private LinearLayout fuelTypeButton;
    private TextView fuelTypeText;
    private TextView mapText;
    private TextView nearMeText;
    private ImageView mapImage;
    private CircularProgressView progressView;
    private List<FuelItem> items;
    /**
     * Starts false, so the first answer is sorted by price until the user picks distance.
     */
    private boolean isSortDistance = false;
    private ListPopupWindow fuelTypeWindow;
    /**
     * Region name from the launching intent; null means every search uses location instead of
     * region.
     */
    private String region;
    private Sponsor sponsor;
    private String TAG = "UsefulFuelsActivity";

    /**
     * Handles both the map/list toggle and the near-me button. The toggle label and icon always
     * name the view the user would switch to, not the one shown.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {

        public int selectedOption;

        @Override
        public void onClick(View v) {
            selectedOption = v.getId();

            switch (v.getId()) {
                case R.id.map_button:
                    // Both branches pass the same items and sponsor, so toggling redraws the
                    // current results without a new request.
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
                    // Opens the region picker; the results on this screen stay as they are.
                    Intent intent = new Intent(UsefulFuelsActivity.this, UsefulFuelsNearMe.class);
                    startActivity(intent);
                    break;
            }

        }
    };

    /**
     * Puts a fresh list fragment in the container. The fragment gets a copy of the list, so any
     * later in-place sort of items only shows after this runs again. Nothing happens when items is
     * null, which is the case before the first answer arrives.
     */
    private void loadItems(List<FuelItem> items, Sponsor sponsor) {
        if (items != null) {
            // Create a new Fragment
            if (!isFinishing()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // replace drops whatever fragment was there, list or map, so only one of them is
                // ever in the container.
                ft.replace(R.id.container, UsefulFuelsListFragment.newInstance(new ArrayList<FuelItem>(items), sponsor));
                // commitAllowingStateLoss lets the swap go through even when an answer arrives
                // after the activity's state was saved, at the cost of the swap being lost on
                // restore.
                ft.commitAllowingStateLoss();
                // Sort options are shown with the list and hidden with the map, since ordering has
                // no effect on the map.
                sortOptions.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same as loadItems but for the map; selectedItem is null for a plain map and a station when
     * the user tapped one in the list.
     */
    private void loadMap(List<FuelItem> items, Sponsor sponsor, FuelItem selectedItem) {
        if (items != null) {
            // Create a new Fragment
            if (!isFinishing()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, UsefulFuelsMapFragment.newInstance(new ArrayList<FuelItem>(items), sponsor, selectedItem));
                ft.commitAllowingStateLoss();
                sortOptions.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the fuel-type drop-down anchored under its button, 150dp wide.
     */
    private void initializeFuelTypeWindow() {
        fuelTypeWindow = new ListPopupWindow(this);
        fuelTypeWindow.setWidth((int) Util.convertDpToPixel(150, this));
        fuelTypeWindow.setModal(true);
        fuelTypeWindow.setAnchorView(fuelTypeButton);
        // The order of these five labels is the order of the switch cases below: position n in the
        // popup must match label n and fuel type code n. Adding a type means changing the array
        // size, this list and the switch together.
        String[] fuelTypes = new String[5];
        fuelTypes[0] = getString(R.string.useful_fuels_amolivdi95);
        fuelTypes[1] = getString(R.string.useful_fuels_amolivdi100);
        fuelTypes[2] = getString(R.string.useful_fuels_igraerio);
        fuelTypes[3] = getString(R.string.useful_fuels_diesel_kinisis);
        fuelTypes[4] = getString(R.string.useful_fuels_diesel_thermansis);
        DropDownAdapter adapter = new DropDownAdapter(this, android.R.layout.simple_list_item_1, fuelTypes);
        fuelTypeWindow.setAdapter(adapter);
        fuelTypeWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Without location nothing is requested and only the location dialog appears; the
                // popup is dismissed either way.
                if (SyrozaApi.isLocationAvailable()) {
                    switch (position) {
                        // Example: tapping the third row gives position 2, which requests the
                        // IGRAERIO code by location or by region and sets the button text to the
                        // matching label.
                        case 0:
                            if (region == null) {
                                SyrozaApi.getUsefulGasStationsGeo(UsefulFuelsActivity.this, Constants.FuelTypes.AMOLIVDI95.getCode());
                            } else {
                                SyrozaApi.getUsefulGasStationsByRegion(UsefulFuelsActivity.this, region, Constants.FuelTypes.AMOLIVDI95.getCode());
                                // Region searches also put the region name on the near-me button.
                                nearMeText.setText(region);
                            }
                            fuelTypeText.setText(getString(R.string.useful_fuels_amolivdi95));
                            break;
                        case 1:
                            if (region == null) {
                                SyrozaApi.getUsefulGasStationsGeo(UsefulFuelsActivity.this, Constants.FuelTypes.AMOLIVDI100.getCode());
                            } else {
                                SyrozaApi.getUsefulGasStationsByRegion(UsefulFuelsActivity.this, region, Constants.FuelTypes.AMOLIVDI100.getCode());
                                nearMeText.setText(region);
                            }
                            fuelTypeText.setText(getString(R.string.useful_fuels_amolivdi100));
                            break;
                        case 2:
                            if (region == null) {
                                SyrozaApi.getUsefulGasStationsGeo(UsefulFuelsActivity.this, Constants.FuelTypes.IGRAERIO.getCode());
                            } else {
                                SyrozaApi.getUsefulGasStationsByRegion(UsefulFuelsActivity.this, region, Constants.FuelTypes.IGRAERIO.getCode());
                                nearMeText.setText(region);
                            }
                            fuelTypeText.setText(getString(R.string.useful_fuels_igraerio));
                            break;
                        case 3:
                            if (region == null) {
                                SyrozaApi.getUsefulGasStationsGeo(UsefulFuelsActivity.this, Constants.FuelTypes.DIESEL_KINISIS.getCode());
                            } else {
                                SyrozaApi.getUsefulGasStationsByRegion(UsefulFuelsActivity.this, region, Constants.FuelTypes.DIESEL_KINISIS.getCode());
                                nearMeText.setText(region);
                            }
                            fuelTypeText.setText(getString(R.string.useful_fuels_diesel_kinisis));
                            break;
                        case 4:
                            if (region == null) {
                                SyrozaApi.getUsefulGasStationsGeo(UsefulFuelsActivity.this, Constants.FuelTypes.DIESEL_THERMANSIS.getCode());
                            } else {
                                SyrozaApi.getUsefulGasStationsByRegion(UsefulFuelsActivity.this, region, Constants.FuelTypes.DIESEL_THERMANSIS.getCode());
                                nearMeText.setText(region);
                            }
                            fuelTypeText.setText(getString(R.string.useful_fuels_diesel_thermansis));
                    }
                    // The overlay and spinner stay until onSuccess or onFail hides them.
                    blackscreen.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    showLocationDialog();
                }
                fuelTypeWindow.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_fuels_activity);

        // One screen view goes to the base class reporter and a second name goes to sendPageView.
        super.sendScreenView(getString(R.string.ga_useful_fuels_screen_name));

        sendPageView(getString(R.string.ened_useful_fuels_screen_name));

        blackscreen = (FrameLayout) findViewById(R.id.blackscreen);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        sortOptions = (LinearLayout) findViewById(R.id.sort_options);
        sortDistance = (TextView) findViewById(R.id.sort_distance);
        sortPrice = (TextView) findViewById(R.id.sort_price);
        mapButton = (LinearLayout) findViewById(R.id.map_button);
        nearMeButton = (LinearLayout) findViewById(R.id.near_me_button);
        fuelTypeButton = (LinearLayout) findViewById(R.id.fuel_type_button);
        fuelTypeText = (TextView) findViewById(R.id.fuel_type_text);
        mapText = (TextView) findViewById(R.id.map_text);
        nearMeText = (TextView) findViewById(R.id.near_me_text);
        mapImage = (ImageView) findViewById(R.id.map_image);

        // The extras are optional. Without them, region stays null and the screen searches by
        // location.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The region comes from the "description" extra; a bundle without that key also leaves
            // region null.
            region = bundle.getString("description");
            Log.e(TAG, "Description: " + region);
        } else {
            Log.e(TAG, "No intent data");
        }

        // OnClickListeners for sort options
        sortDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sorts items in place and then rebuilds the list fragment from the new order. Before
                // any answer there are no items; onSuccess then sorts by the option picked here.
                isSortDistance = true;
                // The comparator is chosen here and the flag is kept, so a later fuel-type change
                // sorts its answer the same way.
                if (items != null) Collections.sort(items, new DistanceComparator());
                loadItems(items, sponsor);
                // The chosen option turns bold and golden and the other goes back to normal white.
                sortDistance.setTextAppearance(UsefulFuelsActivity.this, R.style.boldText);
                sortDistance.setTextColor(getResources().getColor(R.color.golden_text));
                sortPrice.setTextAppearance(UsefulFuelsActivity.this, R.style.normalText);
                sortPrice.setTextColor(getResources().getColor(R.color.white));
            }
        });

        sortPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSortDistance = false;
                if (items != null) Collections.sort(items, new PriceComparator());
                loadItems(items, sponsor);
                sortPrice.setTextAppearance(UsefulFuelsActivity.this, R.style.boldText);
                sortPrice.setTextColor(getResources().getColor(R.color.golden_text));
                sortDistance.setTextAppearance(UsefulFuelsActivity.this, R.style.normalText);
                sortDistance.setTextColor(getResources().getColor(R.color.white));
            }
        });

        // Set the ListPopUpWindow
        initializeFuelTypeWindow();

        fuelTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built in onCreate, so it is normally present; if it were not, this
                // click would only build it and a second click would show it.
                if (fuelTypeWindow != null) {
                    if (fuelTypeWindow.isShowing())
                        fuelTypeWindow.dismiss();
                    else
                        fuelTypeWindow.show();
                } else {
                    initializeFuelTypeWindow();
                }
            }
        });

        mapButton.setOnClickListener(filterClickListener);
        nearMeButton.setOnClickListener(filterClickListener);

        // The first request always asks for AMOLIVDI95, which matches the popup's first row. Only
        // the overlay is shown here, not the spinner.
        if (SyrozaApi.isLocationAvailable()) {
            if (region == null) {
                SyrozaApi.getUsefulGasStationsGeo(this, Constants.FuelTypes.AMOLIVDI95.getCode());
            } else {
                SyrozaApi.getUsefulGasStationsByRegion(this, region, Constants.FuelTypes.AMOLIVDI95.getCode());
                nearMeText.setText(region);
            }
            blackscreen.setVisibility(View.VISIBLE);
        } else {
            showLocationDialog();
        }
    }

    @Override
    public void onSuccess(Container<FuelItem> response) {
        // Check if the array is empty
        if ((response.getItems() == null || response.getItems().size() == 0) && !isFinishing()) {
            SimpleDialog dialog = new SimpleDialog();
            dialog.setDialogListener(new SimpleDialog.DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                }
            });
            dialog.setMessage(getString(R.string.no_results_found_label));
            dialog.show(getFragmentManager(), "no_results_found");
        }

        // items is replaced by the response's own list, which the sort listeners then reorder in
        // place.
        this.items = response.getItems();
        sponsor = response.getSponsor();

        // Sort by the selected option
        if (this.items != null) {
            // Sorting before loading keeps the new results in the order the user last picked.
            if (isSortDistance) {
                Collections.sort(this.items, new DistanceComparator());
            } else {
                Collections.sort(this.items, new PriceComparator());
            }
        }

        if (isListShowing) {
            loadItems(this.items, sponsor);
        } else {
            loadMap(this.items, sponsor, null);
        }

        blackscreen.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onFail(String error) {
        // The spinner and overlay are hidden here; the failure is reported through the dialog.
        progressView.setVisibility(View.GONE);
        blackscreen.setVisibility(View.GONE);
        showFailDialog(error);
    }

    @Override
    public void onCancel() {
    }

    /**
     * Called by the list fragment when a station is tapped: switches to the map focused on that
     * station and sets the toggle to offer the list again.
     */
    @Override
    public void onItemClicked(FuelItem selectedItem) {
        loadMap(items, sponsor, selectedItem);
        isListShowing = false;
        mapText.setText(getString(R.string.result_list_label));
        mapImage.setImageResource(R.drawable.list);
    }

    /**
     * Orders stations by ascending price. A pair where either price is null is treated as equal.
     */
    public class PriceComparator implements Comparator<FuelItem> {
        @Override
        public int compare(FuelItem item1, FuelItem item2) {
            Double price1 = item1.getPrice();
            Double price2 = item2.getPrice();
            if (price1 == null || price2 == null) {
                return 0;
            }
            return price1.compareTo(price2);
        }
    }

    /**
     * Orders stations by ascending distance, parsed from the text value. A null distance on either
     * side makes the pair equal.
     */
    public class DistanceComparator implements Comparator<FuelItem> {
        @Override
        public int compare(FuelItem item1, FuelItem item2) {
            if (item1.getDistance() == null || item2.getDistance() == null) {
                return 0;
            }
            try {
                Double distance1 = Double.parseDouble(item1.getDistance());
                Double distance2 = Double.parseDouble(item2.getDistance());
                return distance1.compareTo(distance2);
            } catch (Exception e) {
                if (item1.getDistance().equals("???") && item2.getDistance().equals("???")) {
                    return 0;
                } else if (item1.getDistance().equals("???") && !item2.getDistance().equals("???")) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }
    }
}
