/*
 * Runs a business search when the screen opens and shows the results in one of three tabs: a list,
 * a map or a filter picker. onCreate picks a geo search or a region search from the intent extras
 * and passes this activity as the callback. onSuccess stores the items, filters and message, then
 * opens whichever tab was last tapped. Each load method highlights its tab and swaps one fragment
 * into the container. The list and map views are first narrowed by filterItems, which reads
 * sectionedFilters, so a change to those filters shows up on the next load call, as
 * onFilterApplied does.
 */
package gr.syroza.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import gr.syroza.R;
import gr.syroza.fragments.FilterListFragment;
import gr.syroza.fragments.MapListFragment;
import gr.syroza.fragments.ResultListFragment;
import gr.syroza.models.Container;
import gr.syroza.models.Filter;
import gr.syroza.models.other.SearchItem;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.vriskotasks.DetailedHandler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.util.ArrayList;
import java.util.List;

public class ResultScreenActivity extends BaseActivity implements DetailedHandler<SearchItem>,
        FilterListFragment.FilterListener, ResultListFragment.PremiumMapListener {
    private static final String TAG = ResultScreenActivity.class.getSimpleName();
    LinearLayout listButton;
    LinearLayout mapButton;
    LinearLayout filterButton;
    String category;
    String region;
    private CircularProgressView progressView;
    private List<SearchItem> items;
    private List<Filter> filters;
    private String message;

    private ImageView listImage;
    private TextView listText;
    private ImageView mapImage;
    private TextView mapText;
    private ImageView filterImage;
    private TextView filterText;

    private ArrayList<String> filterStrings = new ArrayList<>();
    /**
     * Each inner list is one section of filter strings. An item is kept only if it matches at
     * least one string in every non-empty section; empty sections are ignored.
     */
    private ArrayList<ArrayList<String>> sectionedFilters = new ArrayList<>();

    public ArrayList<String> getFilterStrings() {
        return filterStrings;
    }

    public void setFilterStrings(ArrayList<String> filterStrings) {
        this.filterStrings = filterStrings;
    }

    public ArrayList<ArrayList<String>> getSectionedFilters() {
        return sectionedFilters;
    }

    public void setSectionedFilters(ArrayList<ArrayList<String>> sectionedFilters) {
        this.sectionedFilters = sectionedFilters;
    }

    private int selectedOption = -1; //view id of the last selected tab, -1 for none

    /**
     * A tab tap records selectedOption even before results arrive. The load call then returns
     * early on null data, and onSuccess later opens the tab that was chosen.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.list_button:
                    selectedOption = R.id.list_button;
                    loadItems(items, message);
                    break;

                case R.id.map_button:
                    selectedOption = R.id.map_button;
                    loadMap(items, null);
                    break;

                case R.id.filter_button:
                    selectedOption = R.id.filter_button;
                    loadFilters(filters);
                    break;
            }
        }
    };

    /**
     * Opens the filter picker. It does nothing until onSuccess has stored the filters, or while
     * the activity is finishing.
     */
    private void loadFilters(List<Filter> filters) {
        if (filters == null || isFinishing()) {
            return;
        }

        // All three tabs go back to their plain icon and white text first, so only the tab set
        // next appears selected.
        listImage.setImageResource(R.drawable.list);
        mapImage.setImageResource(R.drawable.map);
        filterImage.setImageResource(R.drawable.filter);
        listText.setTextColor(getResources().getColor(R.color.white));
        mapText.setTextColor(getResources().getColor(R.color.white));
        filterText.setTextColor(getResources().getColor(R.color.white));

        filterImage.setImageResource(R.drawable.filter_selected);
        filterText.setTextColor(getResources().getColor(R.color.golden_text));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment gets its own copy of the list, so the list it holds is a different object
        // from the activity's field.
        transaction.replace(R.id.container, FilterListFragment.newInstance(new ArrayList<>(filters)));
        // Allows the swap even after the activity's state is saved, for example when a search
        // callback arrives late; the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns true at the first item whose posX and posY are both non-null and non-empty. An empty
     * list gives false, and so does one where no item has both coordinates.
     */
    private boolean validateLocationItems(List<SearchItem> items) {
        for (SearchItem item : items) {
            if (item.getPosX() != null && item.getPosY() != null && item.getPosX().length() > 0 && item.getPosY().length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the map only if at least one item has coordinates. selectedItem is null from the tab
     * and is the tapped item from onPremiumMapClicked.
     */
    private void loadMap(List<SearchItem> items, SearchItem selectedItem) {
        if (items == null || !validateLocationItems(items) || isFinishing()) {
            return;
        }

        listImage.setImageResource(R.drawable.list);
        mapImage.setImageResource(R.drawable.map);
        filterImage.setImageResource(R.drawable.filter);
        listText.setTextColor(getResources().getColor(R.color.white));
        mapText.setTextColor(getResources().getColor(R.color.white));
        filterText.setTextColor(getResources().getColor(R.color.white));

        mapImage.setImageResource(R.drawable.map_selected);
        mapText.setTextColor(getResources().getColor(R.color.golden_text));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // filterItems runs after the tab highlight, so it can set the filter tab's look again,
        // based on whether any filters exist.
        transaction.replace(R.id.container, MapListFragment.newInstance(filterItems(new ArrayList<>(items)), selectedItem));
        transaction.commitAllowingStateLoss();
    }

    private void loadItems(List<SearchItem> items, String message) {
        if (items == null || isFinishing()) {
            return;
        }

        listImage.setImageResource(R.drawable.list);
        mapImage.setImageResource(R.drawable.map);
        filterImage.setImageResource(R.drawable.filter);
        listText.setTextColor(getResources().getColor(R.color.white));
        mapText.setTextColor(getResources().getColor(R.color.white));
        filterText.setTextColor(getResources().getColor(R.color.white));

        listImage.setImageResource(R.drawable.list_selected);
        listText.setTextColor(getResources().getColor(R.color.golden_text));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // region may be null when the search was a geo search.
        transaction.replace(R.id.container, ResultListFragment.newInstance(filterItems(new ArrayList<>(items)), region, message));
        transaction.commitAllowingStateLoss();
    }

    /**
     * Example: sections [["A","B"], [], ["C"]] give condition 2. An item whose categories contain
     * "B" and whose attributes text contains "C" reaches metCriteria 2 and is kept. One that
     * matches only "A" stays at 1 and is dropped. With no sections, condition is 0 and every item
     * passes.
     */
    private ArrayList<SearchItem> filterItems(ArrayList<SearchItem> items) {
        ArrayList<SearchItem> filteredItems = new ArrayList<>();
        // The filter tab looks selected whenever any filter section is present, even while the
        // list or map tab is showing.
        if (sectionedFilters == null || sectionedFilters.size() <= 0) {
            filterImage.setImageResource(R.drawable.filter);
            filterText.setTextColor(getResources().getColor(R.color.white));
        } else {
            filterImage.setImageResource(R.drawable.filter_selected);
            filterText.setTextColor(getResources().getColor(R.color.golden_text));
        }

        int condition = 0;
        //find how many non zero categories we have
        for (ArrayList<String> filterStrings : sectionedFilters) {
            if (filterStrings.size() != 0) {
                condition++;
            }
        }

        for (SearchItem item : items) {
            int metCriteria = 0;
            for (ArrayList<String> filterStrings : sectionedFilters) {
                for (String filterString : filterStrings) {
                    // A string counts if it occurs in any one of the item's categories, attributes
                    // text or custom filters. Null fields are skipped.
                    if ((item.getCategories() != null && item.getCategories().contains(filterString))
                            || (item.getAttributesText() != null && item.getAttributesText().contains(filterString))
                            || (item.getCustomFilters() != null && item.getCustomFilters().contains(filterString))) {
                        // The break makes each section count at most once, however many of its
                        // strings match.
                        metCriteria++;
                        //a match inside the inner list
                        break;
                    }
                }
            }
            //we met the matching for all categories
            if (metCriteria == condition) {
                filteredItems.add(item);
            }
        }

        return filteredItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_screen_activity);
        super.sendScreenView(getString(R.string.ga_result_screen_name));
        sendPageView(getString(R.string.ened_result_list_screen_name));

        listButton = (LinearLayout) findViewById(R.id.list_button);
        mapButton = (LinearLayout) findViewById(R.id.map_button);
        filterButton = (LinearLayout) findViewById(R.id.filter_button);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);

        listImage = (ImageView) findViewById(R.id.list_image);
        mapImage = (ImageView) findViewById(R.id.map_image);
        filterImage = (ImageView) findViewById(R.id.filter_image);
        listText = (TextView) findViewById(R.id.list_text);
        mapText = (TextView) findViewById(R.id.map_text);
        filterText = (TextView) findViewById(R.id.filter_text);

        listButton.setOnClickListener(listener);
        mapButton.setOnClickListener(listener);
        filterButton.setOnClickListener(listener);

        // category and region come from the extras and stay null when no extras were passed.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            category = (String) extras.get("category");
            region = (String) extras.get("region");
        }

        // With no region the search is done near the device, if a location is available. Otherwise
        // the location dialog is shown and no search starts here.
        if (region == null) {
            if (SyrozaApi.isLocationAvailable()) {
                SyrozaApi.geoSearch(this, category);
            } else {
                showLocationDialog();
            }
        } else {
            SyrozaApi.classicSearch(this, category, region);
        }
    }

    @Override
    public void onSuccess(Container<SearchItem> objects, String message) {
        // When there are no results, a dialog offers to go back. The rest of the method still
        // runs, so the fields are stored and a tab is loaded.
        if (objects.getItems() == null || objects.getItems().size() == 0) {
            if (!isFinishing()) {
                SimpleDialog dialog = new SimpleDialog();
                dialog.setDialogListener(new SimpleDialog.DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        onBackPressed();
                    }
                });
                dialog.setMessage(getString(R.string.no_results_found_label));
                dialog.show(getFragmentManager(), "no_results_found");
            }
        }

        this.message = message;
        this.items = objects.getItems();
        this.filters = objects.getFilters();
        // Hides the spinner whatever the outcome of the tab load that follows.
        progressView.setVisibility(View.GONE);
        // selectedOption is -1 until a tab is tapped, which falls to the default and opens the
        // list.
        switch (selectedOption) {
            case R.id.list_button:
                Log.d(TAG, "List");
                loadItems(objects.getItems(), message);
                break;

            case R.id.map_button:
                Log.d(TAG, "Map");
                loadMap(objects.getItems(), null);
                // With no coordinates there is no map to show, so the list shows instead.
                if (items != null && !validateLocationItems(items)) {
                    loadItems(objects.getItems(), message);
                }
                break;

            case R.id.filter_button:
                Log.d(TAG, "Filter");
                loadFilters(filters);
                break;

            default:
                Log.d(TAG, "Default");
                loadItems(objects.getItems(), message);
                break;
        }

        // Greys out the map tab when there are no items or none has coordinates. It runs after the
        // dispatch above, which may have reset the tab to white.
        if (items == null || !validateLocationItems(items)) {
            mapImage.setImageResource(R.drawable.map_disabled);
            mapText.setTextColor(getResources().getColor(R.color.navigate_inactive));
        }
    }

    @Override
    public void onFail(String message) {
        // Hides the spinner and shows the failure message. Items stay as they were, so tab taps
        // after a failed first search do nothing.
        progressView.setVisibility(View.GONE);
        showFailDialog(message);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onFilterApplied() {
        // Rebuilds the list from the stored items, so filters set through setSectionedFilters take
        // effect here. It always opens the list, whichever tab was active.
        loadItems(items, message);
    }

    @Override
    public void onPremiumMapClicked(SearchItem item) {
        // Shows the map for only the tapped item, which still goes through filterItems. If that
        // item has no coordinates, loadMap returns and nothing changes.
        ArrayList<SearchItem> items = new ArrayList<>();
        items.add(item);
        loadMap(items, item);
    }
}
