/*
 * Shows doctor search results for a region, or near the device when no region extra is given, and
 * lets the user switch between a list and a map and narrow the search by specialty. onCreate
 * starts the first search with this activity as the Handler, so results come back through
 * onSuccess or onFail. Those callbacks replace the fragment in R.id.container and hide the
 * overlay. A second handler, specialtiesHandler, receives the specialty names and builds a popup
 * anchored to the specialty button; picking a name runs a new search that returns to onSuccess
 * again. The fields items, region and isListShowing are shared by all of these paths.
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
import gr.syroza.fragments.MapListFragment;
import gr.syroza.fragments.ResultListFragment;
import gr.syroza.models.Container;
import gr.syroza.models.other.SearchItem;
import gr.syroza.utils.DropDownAdapter;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.utils.Util;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.util.ArrayList;
import java.util.List;

public class UsefulEoppyDoctors extends BaseActivity implements Handler<SearchItem>, ResultListFragment.PremiumMapListener {

    /**
     * Records the id of the last view handled by filterClickListener.
     */
    public int selectedOption;
    /**
     * Last result list from onSuccess, null until the first search succeeds; the map toggle reuses
     * it, so switching views never starts a new search.
     */
    private List<SearchItem> items;
    /**
     * True while the list is the chosen view; onSuccess reads it to pick the fragment for new
     * results.
     */
    private boolean isListShowing = true;
    private LinearLayout mapButton;
    private LinearLayout nearMeButton;
    private ImageView mapImage;
    private TextView mapText;
    private TextView nearMeText;
    private TextView eidikotitesText;
    private LinearLayout eidikotitesButton;
    /**
     * Set from the "region" extra; null selects a geo search near the device, otherwise a classic
     * search limited to this region.
     */
    String region;
    /**
     * Null until the first specialty names arrive; each specialties reply builds a new window
     * here.
     */
    private ListPopupWindow eidikotitesWindow;
    private CircularProgressView progressView;
    private FrameLayout blackscreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_eoppy_doctors_activity);
        sendScreenView(getString(R.string.ga_useful_eoppy_doctors_screen_name));
        sendPageView(getString(R.string.ened_useful_eopyy_doctors_screen_name));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            region = extras.getString("region");
        }

        blackscreen = (FrameLayout) findViewById(R.id.blackscreen);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        mapButton = (LinearLayout) findViewById(R.id.map_button);
        nearMeButton = (LinearLayout) findViewById(R.id.near_me_button);
        eidikotitesButton = (LinearLayout) findViewById(R.id.eidikotites_button);
        eidikotitesText = (TextView) findViewById(R.id.eidikotites_text);
        mapText = (TextView) findViewById(R.id.map_text);
        nearMeText = (TextView) findViewById(R.id.near_me_text);

        mapImage = (ImageView) findViewById(R.id.map_image);
        mapButton.setOnClickListener(filterClickListener);
        nearMeButton.setOnClickListener(filterClickListener);
        // Without location no search starts and the overlay stays hidden; the base class location
        // dialog is shown instead.
        if(SyrozaApi.isLocationAvailable())
        {
            if(region == null)
            {
                SyrozaApi.geoSearchGreek(this, getString(R.string.giatroi_eoppy_search_term_label));
            }
            else
            {
                nearMeText.setText(region);
                SyrozaApi.classicSearchGreek(this, getString(R.string.giatroi_eoppy_search_term_label), region);
                // With a known region the specialties can be requested at once; in the geo case
                // they wait for the first result's city in onSuccess.
                SyrozaApi.getUsefulEopyySpecialtiesByRegion(specialtiesHandler, region);
            }
            // Covers the screen until onSuccess or onFail hides it.
            blackscreen.setVisibility(View.VISIBLE);
        }
        else
        {
            super.showLocationDialog();
        }
    }

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedOption = view.getId();
            switch (view.getId()) {
                // The label and icon always name the view the next tap will switch to.
                case R.id.map_button:
                    if (isListShowing) {
                        loadMap(items, null);
                        isListShowing = false;
                        mapText.setText(getString(R.string.result_list_label));
                        mapImage.setImageResource(R.drawable.list);
                    } else {
                        loadItems(items);
                        isListShowing = true;
                        mapText.setText(getString(R.string.result_map_label));
                        mapImage.setImageResource(R.drawable.map);
                    }
                    break;
                case R.id.near_me_button:
                    Intent intent = new Intent(UsefulEoppyDoctors.this, UsefulEoppyNearMe.class);
                    startActivity(intent);
                default:
                    break;
            }
        }
    };

    private void loadItems(List<SearchItem> items) {
        // Does nothing while items is null or the activity is finishing, so a toggle before the
        // first result changes only the label and icon.
        if (items != null && !isFinishing()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            ResultListFragment fragment = ResultListFragment.newInstance(new
                    ArrayList<>(items), region);
            fragmentTransaction.replace(R.id.container, fragment);
            // Results arrive asynchronously and may land after the state is saved;
            // commitAllowingStateLoss avoids the exception a plain commit throws then, and the
            // change may not be restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void loadMap(List<SearchItem> items, SearchItem premiumItem) {
        if (items != null && !isFinishing()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // premiumItem is null for the normal map and is set only by onPremiumMapClicked.
            MapListFragment fragment = MapListFragment.newInstance(
                    new ArrayList<>(items), premiumItem);
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onSuccess(Container<SearchItem> container) {
        // An empty or null result shows a dialog whose button leaves the activity, but execution
        // continues below so the overlay is still hidden; a null list makes loadItems and loadMap
        // skip the fragment, while an empty one gives an empty fragment.
        if (container.getItems() == null || container.getItems().size() == 0) {
            if (!isFinishing()) {
                SimpleDialog exitDialog = new SimpleDialog();
                exitDialog.setDialogListener(new SimpleDialog.DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        onBackPressed();
                    }
                });
                exitDialog.setMessage(getString(R.string.no_results_found_label));
                exitDialog.show(getFragmentManager(), "no_results_found");
            }
        }

        items = container.getItems();
        // In the geo case the specialties are looked up by the first result's city; this repeats
        // on every geo search, including ones started from the popup, and each reply rebuilds the
        // popup.
        if(region == null && items != null && items.size() > 0)
        {
            SyrozaApi.getUsefulEopyySpecialtiesByRegion(specialtiesHandler, items.get(0).getCity());
        }

        if (isListShowing) {
            loadItems(items);
        } else {
            loadMap(items, null);
        }
        blackscreen.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    private Handler<String> specialtiesHandler = new Handler<String>() {

        @Override
        public void onSuccess(Container<String> container) {

            final List<String> eidikotites = container.getItems();
            initializeEidikotitesWindow(eidikotites);
            // Each reply replaces the button's listener; before the first reply this code sets
            // none, so tapping the button does nothing.
            eidikotitesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(eidikotitesWindow != null)
                    {
                        if(eidikotitesWindow.isShowing())
                        {
                            eidikotitesWindow.dismiss();
                        }
                        else
                        {
                            eidikotitesWindow.show();
                        }
                    }
                    else
                    {
                        // Reached only while the window is null; it is built here and shown on the
                        // next tap.
                        initializeEidikotitesWindow(eidikotites);
                    }
                }
            });
        }

        @Override
        public void onFail(String error) {
            Log.d("", "");
        }

        @Override
        public void onCancel() {
            Log.d("", "");
        }
    };

    /**
     * Hides the spinner and the overlay.
     */
    @Override
    public void onFail(String error) {
        progressView.setVisibility(View.GONE);
        blackscreen.setVisibility(View.GONE);
        // The previous items and fragment stay in place, so after a failed search the earlier
        // results remain on screen.
        super.showFailDialog(error);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onPremiumMapClicked(SearchItem item) {
        // Switches to map mode with a one-item list and passes the same item as the premium item;
        // the next map-button tap loads the full cached items as a list.
        isListShowing = false;
        mapText.setText(getString(R.string.result_list_label));
        mapImage.setImageResource(R.drawable.list);
        ArrayList<SearchItem> itemList = new ArrayList<>();
        itemList.add(item);
        loadMap(itemList, item);
    }

    private void initializeEidikotitesWindow(final List<String> eidikotites)
    {
        eidikotitesWindow = new ListPopupWindow(this);

        // The popup width is fixed at 250 dp, converted to pixels for the current screen density.
        int px = (int) Util.convertDpToPixel(250f, this);
        eidikotitesWindow.setWidth(px);
        // A modal popup receives all touch and key input while it is shown.
        eidikotitesWindow.setModal(true);
        eidikotitesWindow.setAnchorView(eidikotitesButton);
        DropDownAdapter adapter = new DropDownAdapter(this, R.layout.drop_down_item, eidikotites);
        eidikotitesWindow.setAdapter(adapter);
        eidikotitesWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(SyrozaApi.isLocationAvailable())
                {
                    if(region == null)
                    {
                        // The search term is the chosen name, a space and the
                        // eoppy_search_term_label string; the results go to this activity's
                        // onSuccess and replace items.
                        SyrozaApi.geoSearchGreek(UsefulEoppyDoctors.this, eidikotites.get(position) + " " + getString(R.string.eoppy_search_term_label));
                    }
                    else
                    {
                        SyrozaApi.classicSearchGreek(UsefulEoppyDoctors.this, eidikotites.get(position) + " " + getString(R.string.eoppy_search_term_label), region);
                    }
                    eidikotitesText.setText(eidikotites.get(position));
                    // The overlay and spinner stay until onSuccess or onFail hides them.
                    blackscreen.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.VISIBLE);
                }
                else
                {
                    UsefulEoppyDoctors.super.showLocationDialog();
                }

                // Dismissed on every pick, including when location is unavailable.
                eidikotitesWindow.dismiss();
            }
        });
    }
}
