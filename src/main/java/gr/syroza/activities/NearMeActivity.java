/*
 * Shows a map of businesses near the device for one category at a time, chosen from a horizontal
 * strip of categories. onCreate starts a location search for the food category and asks for the
 * map asynchronously. Whichever of the search answer and the map arrives second leads to
 * drawResults. drawResults caps the items at fifty, places a pin for each item with parseable
 * coordinates and fits the camera to those pins. The shared items list links markers to data: each
 * marker's title is its index in that list, and the info window adapter and the info window click
 * handler read that index back.
 */
package gr.syroza.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import gr.syroza.R;
import gr.syroza.models.Container;
import gr.syroza.models.other.SearchItem;
import gr.syroza.utils.Constants;
import gr.syroza.utils.MapWrapperLayout;
import gr.syroza.utils.MyRecyclerView;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.utils.Util;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Map screen of nearby businesses. A category is searched by location, results are drawn as
 * markers, and tapping a marker's info window opens the detail screen. SyrozaApi.geoSearch reports
 * results back through the Handler callbacks onSuccess and onFail.
 */
public class NearMeActivity extends BaseActivity implements OnMapReadyCallback, Handler<SearchItem> {

    /**
     * Upper bound on the markers drawn per answer. Longer item lists are cut with subList, so
     * items and every marker index cover only the first fifty entries.
     */
    private static final int ITEM_NUMBER = 50;

    List<NearMeCategory> categories = new ArrayList<>();
    private boolean isMapAvailable = false;
    /**
     * Category ids passed to geoSearch. The food id is swapped in onCreate for an English locale,
     * before initializeCategories reads it.
     */
    private String fagitoCategoryId = "-122";
    private String diaskedasiCategoryId = "1317";
    private String farmakiaCategoryId = "2074";
    private String venzinadikaCategoryId = "1566";
    private String trapezesCategoryId = "2088";
    private String paidiatroiCategoryId = "2018";
    private String pathologoiCategoryId = "2017";
    private String astinomiaCategoryId = "1206";
    /**
     * The list the current markers point into. It is null until the first draw and is replaced on
     * each later draw.
     */
    List<SearchItem> items = null;
    /**
     * The last answer, kept so that onMapReady can draw one that arrived before the map.
     */
    private Container<SearchItem> results;

    private boolean sponsorShowing = false;

    private MapWrapperLayout mapWrapper;
    private GoogleMap map;
    MyRecyclerView categoryList;
    private FrameLayout blackscreen;
    private CircularProgressView progressView;
    private boolean isAnimating = false;

    /**
     * Adds the entries in display order. The adapter starts with position 0 highlighted, which
     * matches the food search that onCreate starts. This must run after the locale check, or the
     * food entry would keep the Greek id.
     */
    private void initializeCategories() {
        categories.add(new NearMeCategory(getString(R.string.near_me_category_fagito), R.drawable.ic_fagito, fagitoCategoryId));
        categories.add(new NearMeCategory(getString(R.string.near_me_category_diaskedasi), R.drawable.ic_clubs, diaskedasiCategoryId));
        categories.add(new NearMeCategory(getString(R.string.near_me_category_farmakia), R.drawable.ic_farmakeia, farmakiaCategoryId));
        categories.add(new NearMeCategory(getString(R.string.near_me_category_venzinadika), R.drawable.ic_venzinadika, venzinadikaCategoryId));
        categories.add(new NearMeCategory(getString(R.string.near_me_category_trapezes), R.drawable.ic_trapezes, trapezesCategoryId));
        categories.add(new NearMeCategory(getString(R.string.near_me_category_paidiatroi), R.drawable.ic_iatroi, paidiatroiCategoryId));
        categories.add(new NearMeCategory(getString(R.string.near_me_category_pathologoi), R.drawable.ic_iatroi, pathologoiCategoryId));
        categories.add(new NearMeCategory(getString(R.string.near_me_category_astinomia), R.drawable.ic_astynomia, astinomiaCategoryId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_me_activity);

        super.sendScreenView(getString(R.string.ga_near_me_screen_name));
        super.sendPageView(getString(R.string.ened_near_me_name));

        blackscreen = findViewById(R.id.blackscreen);
        mapWrapper = findViewById(R.id.mapWrapper);
        progressView = findViewById(R.id.progress_view);

        categoryList = findViewById(R.id.categoryList);

        // The locale falls back to "el" when none is stored. The comparison ignores case, so a
        // stored "EN" also selects the English food id.
        SharedPreferences settings = getSharedPreferences("SETTINGS_SHARED_PREFERENCES", MODE_PRIVATE);
        String locale = settings.getString(getString(R.string.locale), "el");
        if (locale.equalsIgnoreCase("en")) {
            fagitoCategoryId = "1299";
        }

        initializeCategories();

        // The first search runs before the map may be ready. Its answer is then drawn by
        // onMapReady.
        if (SyrozaApi.isLocationAvailable()) {
            SyrozaApi.geoSearch(this, fagitoCategoryId);
            // Only the dark overlay is shown here, not the spinner. Category taps show both.
            blackscreen.setVisibility(View.VISIBLE);
        } else {
            super.showLocationDialog();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryList.setHasFixedSize(true);
        categoryList.setLayoutManager(layoutManager);

        CategoryListAdapter adapter = new CategoryListAdapter(categories);
        categoryList.setAdapter(adapter);

        // getMapAsync calls onMapReady later, once the map is ready. Until then isMapAvailable
        // stays false and drawResults does nothing.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        isMapAvailable = true;
        this.map = googleMap;

        // Sums a 12dp margin and the 35dp marker height used in drawResults. On a screen with
        // density 2.0 this gives 24 + 70 = 94 pixels.
        double offsetTranslation = Util.convertDpToPixel(12, this) + Util.convertDpToPixel(35, this);
        mapWrapper.init(map, (int) offsetTranslation);

        if (results != null) {
            drawResults(results);
        }
    }

    @Override
    public void onSuccess(final Container<SearchItem> searchContainer) {
        // The no-results dialog appears for a null or empty list unless the activity is finishing,
        // and its button leaves the screen. Drawing still goes on below, so the map is cleared of
        // the previous category's pins.
        if ((searchContainer.getItems() == null || searchContainer.getItems().size() == 0) && !isFinishing()) {
            SimpleDialog simpleDialog = new SimpleDialog();
            simpleDialog.setDialogListener(new SimpleDialog.DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    NearMeActivity.this.onBackPressed();
                }
            });
            simpleDialog.setMessage(getString(R.string.no_results_found_label));
            simpleDialog.show(getFragmentManager(), "no_results_found");
        }
        // An answer without an item list is drawn as an empty one.
        if (searchContainer.getItems() == null) {
            searchContainer.setItems(new ArrayList<SearchItem>());
        }
        // Stored before drawing, so a map that becomes ready later shows this answer and not an
        // older one.
        results = searchContainer;
        drawResults(searchContainer);
    }

    private void drawResults(final Container<SearchItem> searchContainer) {
        if (isMapAvailable) {
            // Clearing removes the previous category's markers, since each search redraws from
            // scratch.
            map.clear();
            map.setMyLocationEnabled(true);
            // For example, an answer with 80 items leaves items as a view of its first 50. An
            // answer with 30 items is used whole.
            if (searchContainer.getItems().size() > ITEM_NUMBER) {
                items = searchContainer.getItems().subList(0, ITEM_NUMBER);
            } else {
                items = searchContainer.getItems();
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            int markerSize = (int) Util.convertDpToPixel(35, this);
            // Both pin bitmaps are decoded and scaled once per draw and shared by all markers.
            // Advertisers get the gold pin.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.pin_shadow);
            icon = Bitmap.createScaledBitmap(icon, markerSize, markerSize, true);
            Bitmap adIcon = BitmapFactory.decodeResource(getResources(), R.drawable.pin_gold_shadow);
            adIcon = Bitmap.createScaledBitmap(adIcon, markerSize, markerSize, false);
            // i counts every item, including the ones that get no marker, so a title always equals
            // the item's position in items. If only items 0 and 2 have coordinates, the markers
            // are titled "0" and "2".
            int i = 0;
            boolean hasMarkers = false;
            for (SearchItem searchItem : items) {
                try {
                    // Items with no coordinates, or with coordinates that do not parse, get no
                    // marker. PosY is read as latitude and PosX as longitude.
                    if (searchItem.getPosX() != null && searchItem.getPosY() != null) {

                        Double lat = Double.parseDouble(searchItem.getPosY());
                        Double lng = Double.parseDouble(searchItem.getPosX());
                        LatLng position = new LatLng(lat, lng);
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(position);

                        // the marker title holds the item's index in items
                        markerOptions.title(i + "");
                        if (searchItem.getType().equals(Constants.ItemType.ADVERTISER.getType())) {
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(adIcon));
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
                        }
                        map.addMarker(markerOptions);
                        builder.include(markerOptions.getPosition());
                        hasMarkers = true;
                    }
                } catch (NumberFormatException e) {

                }
                // Kept outside the try so that an item whose coordinates fail to parse still
                // advances the index.
                i++;
            }

            // The adapter and the click listener are set again on every draw. Both read the items
            // field when a window is opened or tapped, so they follow the latest answer.
            MapInfoWindowAdapter infoWindowAdapter = new MapInfoWindowAdapter();
            map.setInfoWindowAdapter(infoWindowAdapter);
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Turns the marker title back into the index into items set during drawing.
                    int index = Integer.parseInt(marker.getTitle());
                    Intent detailIntent = new Intent(NearMeActivity.this, DetailScreenActivity.class);
                    detailIntent.putExtra("URID", items.get(index).getURID());
                    // The score defaults to 1 when it is missing, empty or not a number. Only an
                    // advertiser with a score above 1, such as "3", is sent as
                    // LIGHT_ADVERTISER_TYPE. Scores of "1" or "abc" keep the item's own type.
                    int score = 1;
                    if(items.get(index).getScore()!= null && items.get(index).getScore().length()>0){
                        try {
                            score = Integer.parseInt(items.get(index).getScore());
                        } catch (NumberFormatException e){

                        }
                    }
                    if (items.get(index).getType().equalsIgnoreCase("ADVERTISER") && score > 1){
                        detailIntent.putExtra("type", "LIGHT_ADVERTISER_TYPE");
                    } else{
                        detailIntent.putExtra("type", items.get(index).getType());
                    }
                    // The detail screen receives the item's URID, type, postcode and street as
                    // extras.
                    detailIntent.putExtra("postcode", items.get(index).getAddress_PostCode());
                    detailIntent.putExtra("street", items.get(index).getAddress_Street());
                    startActivity(detailIntent);

                }
            });
            // LatLngBounds.Builder.build() throws when no point was included. For that reason the
            // camera is moved only when a marker was added. The 50dp padding keeps edge markers
            // away from the screen border.
            if (hasMarkers) {
                int padding = (int) Util.convertDpToPixel(50, this);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                map.moveCamera(cameraUpdate);
            }
            // When the map is not yet available, the overlay stays until onMapReady draws the
            // answer.
            progressView.setVisibility(View.GONE);
            blackscreen.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFail(String errorMessage) {
        // A failed search hides the overlay and the spinner but leaves the previous markers, items
        // and results in place.
        progressView.setVisibility(View.GONE);
        blackscreen.setVisibility(View.GONE);
        super.showFailDialog(errorMessage);
    }

    @Override
    public void onCancel() {

    }

    /**
     * Feeds the category strip from the activity's category list. focusedPosition is the single
     * highlighted entry and the category last searched.
     */
    public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.RecyclerViewHolder> {

        private List<NearMeCategory> categories;
        private int focusedPosition = 0;

        public CategoryListAdapter(List<NearMeCategory> categories) {
            this.categories = categories;
        }

        @Override
        public int getItemCount() {
            return this.categories.size();
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int i) {
            NearMeCategory nearMeCategory = categories.get(i);
            holder.image.setImageResource(nearMeCategory.getImage());
            holder.name.setText(nearMeCategory.getName());
            // Rows are recycled, so both branches set the background. Otherwise a reused row could
            // keep the highlight of another position.
            if (focusedPosition == i) {
                int color = getResources().getColor(R.color.near_me_category_selected_item_bg);
                holder.mainLayout.setBackgroundColor(color);
            } else {
                int color = getResources().getColor(R.color.near_me_category_item_bg);
                holder.mainLayout.setBackgroundColor(color);
            }
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.near_me_category_item, viewGroup, false);
            return new RecyclerViewHolder(view);
        }

        public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView image;
            public TextView name;
            public LinearLayout mainLayout;

            public RecyclerViewHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.category_image);
                name = (TextView) view.findViewById(R.id.category_name);
                mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Refreshes the old position and then the new one, so only one row stays
                // highlighted. The new search then uses the tapped category's id.
                notifyItemChanged(focusedPosition);
                focusedPosition = getPosition();
                notifyItemChanged(focusedPosition);
                if (SyrozaApi.isLocationAvailable()) {
                    SyrozaApi.geoSearch(NearMeActivity.this, categories.get(focusedPosition).getId());
                    // The spinner and overlay stay until onSuccess draws the answer or onFail
                    // hides them.
                    progressView.setVisibility(View.VISIBLE);
                    blackscreen.setVisibility(View.VISIBLE);
                } else {
                    // Calls BaseActivity's dialog from inside the nested holder class.
                    NearMeActivity.super.showLocationDialog();
                }
            }
        }
    }

    /**
     * One strip entry: the label shown, a drawable resource id for its icon, and the category id
     * sent to geoSearch.
     */
    public class NearMeCategory {
        private String name;
        private int image;
        private String id;

        public NearMeCategory(String name, int image, String id) {
            this.name = name;
            this.image = image;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getImage() {
            return image;
        }

        public void setImage(int image) {
            this.image = image;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Inflated once and reused for every marker. getInfoWindow refills its fields each time a
         * window opens.
         */
        private final View myContentsView;

        MapInfoWindowAdapter() {
            myContentsView = getLayoutInflater().inflate(R.layout.near_me_map_info_contents, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            TextView companyName = (TextView) myContentsView.findViewById(R.id.companyName);
            TextView companyDesc = (TextView) myContentsView.findViewById(R.id.companyDescription);
            ImageView callButton = (ImageView) myContentsView.findViewById(R.id.callButton);
            // The marker title is the item's index in items, as set in drawResults.
            int i = Integer.parseInt(marker.getTitle());
            companyName.setText(items.get(i).getCompanyName());
            // When the description is null or empty, the item's categories text is shown instead.
            if (items.get(i).getCompanyDescr() == null || items.get(i).getCompanyDescr().length() == 0) {
                companyDesc.setText(items.get(i).getCategories());
            } else {
                companyDesc.setText(items.get(i).getCompanyDescr());
            }
            // Captured as final for the button listener. ACTION_DIAL opens the dialer with the
            // number filled in but does not place the call.
            final String phone = items.get(i).getPhone();

            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + phone));
                    startActivity(callIntent);
                }
            });

            mapWrapper.setMarkerWithInfoWindow(marker, myContentsView);
            return myContentsView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

    }

}
