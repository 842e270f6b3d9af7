/*
 * Runs the home screen: a search form with a near-me tab and a place tab, a pager of category
 * grids, a one-time move of legacy favorites into the database, and routing of notification extras
 * to other screens. onCreate sets everything up in sequence. fillGridCategories splits the stored
 * category order into up to eight lists, which are registered with Cache and shown one per page by
 * GridFragmentAdapter, whose page count must match. GPS callbacks push the position to SyrozaApi
 * and Cache, and the connection callback also requests autocomplete data; onDownloadCompleted,
 * called by Cache for the two subscribed keys, gives each search field its adapter.
 */
package gr.syroza.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import gr.syroza.R;
import gr.syroza.components.AutoCompleteAdapter;
import gr.syroza.components.AutocompleteComponent;
import gr.syroza.components.GpsComponent;
import gr.syroza.components.GpsHandler;
import gr.syroza.db.SyrozaDB;
import gr.syroza.fragments.CategoryGridFragment;
import gr.syroza.model.DetailsSetData;
import gr.syroza.models.CategoryItem;
import gr.syroza.models.Container;
import gr.syroza.models.other.BasicInfo;
import gr.syroza.models.other.ContactPerson;
import gr.syroza.models.other.DetailsItem;
import gr.syroza.models.other.ExtraInfo;
import gr.syroza.models.other.Photo;
import gr.syroza.models.other.PredictiveSearchItem;
import gr.syroza.utils.Cache;
import gr.syroza.utils.Constants;
import gr.syroza.utils.RateThisAppDialog;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.utils.SyncComponent;
import gr.syroza.utils.Util;
import gr.syroza.vriskotasks.SyrozaApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * onConnected reads gpsComponent, which onCreate assigns only when a location permission is
 * granted; the other callbacks work on state that onCreate has already set up.
 */
public class HomeScreenActivity extends BaseActivity implements AdapterView.OnItemClickListener, Cache.ApiListener, GpsHandler {

    private static final String TAG = HomeScreenActivity.class.getSimpleName();
    /**
     * Page counts for the category pager. getCount picks one by screen class, and onCreate
     * registers the same number of grids with Cache, so changing a value means changing the
     * matching branch in onCreate and fillGridCategories as well.
     */
    private static final int FRAGMENT_NUM_BIG = 4;
    private static final int FRAGMENT_NUM_NORMAL = 6;
    private static final int FRAGMENT_NUM_SMALL = 8;
    private LinearLayout nearMeLayout;
    private LinearLayout placeLayout;
    private ImageView placeImage;
    private ImageView nearMeImage;
    private LinearLayout whatLayout;
    private LinearLayout whereLayout;
    private AutoCompleteTextView what;
    private AutoCompleteTextView where;
    /**
     * Per-page category lists filled by fillGridCategories. How many are used depends on screen
     * class (8, 6 or 4); unused ones stay empty and are not registered with Cache.
     */
    private ArrayList<CategoryItem> mainCategories1 = new ArrayList<>();
    private ArrayList<CategoryItem> mainCategories2 = new ArrayList<>();
    private ArrayList<CategoryItem> mainCategories3 = new ArrayList<>();
    private ArrayList<CategoryItem> mainCategories4 = new ArrayList<>();
    private ArrayList<CategoryItem> mainCategories5 = new ArrayList<>();
    private ArrayList<CategoryItem> mainCategories6 = new ArrayList<>();
    private ArrayList<CategoryItem> mainCategories7 = new ArrayList<>();
    private ArrayList<CategoryItem> mainCategories8 = new ArrayList<>();
    /**
     * Fragments the pager has instantiated, keyed by page position; entries are written in
     * instantiateItem.
     */
    private SparseArray<Fragment> gridFragments = new SparseArray<>();
    private AutocompleteComponent autoCompleteComponent;
    private AutoCompleteAdapter autoCompleteAdapter;
    private ImageView clearWhat;
    private ImageView clearWhere;
    private String notificationTitle;
    private String notificationMessage;
    /**
     * Static, so the missing-permission dialog appears at most once while the process lives, even
     * when the activity is recreated.
     */
    private static boolean locationPermissionDialogShown;
    private GpsComponent gpsComponent;
    private ViewPager viewpager;
    /**
     * Current search mode: GEOSEARCH searches by the what field alone, while CLASSIC_SEARCH also
     * reads the where field. Only tabClickListener changes it.
     */
    private TabSelected tabSelected = TabSelected.GEOSEARCH;


    private enum TabSelected {
        GEOSEARCH, CLASSIC_SEARCH
    }

    /**
     * Switches the search mode. The chosen tab loses its background and gets the dark icon, the
     * other tab gets the gradient and the plain icon, and the where field is shown only for the
     * place tab.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches by view id; a click from any view other than the two tabs changes
            // nothing.
            int id = v.getId();
            switch (id) {
                case R.id.nearMeLayout:
                    tabSelected= TabSelected.GEOSEARCH;
                    // Near-me search ignores the where field, so the field is hidden rather than
                    // cleared and its text survives a switch back to the place tab.
                    whereLayout.setVisibility(View.GONE);
                    nearMeLayout.setBackgroundResource(0);
                    placeLayout.setBackgroundResource(R.drawable.top_black_gradient);
                    placeImage.setImageResource(R.drawable.allou);
                    nearMeImage.setImageResource(R.drawable.konta_mou_black);

                    break;
                case R.id.placeLayout:
                    tabSelected= TabSelected.CLASSIC_SEARCH;
                    whereLayout.setVisibility(View.VISIBLE);
                    nearMeLayout.setBackgroundResource(R.drawable.top_black_gradient);
                    placeLayout.setBackgroundResource(0);
                    placeImage.setImageResource(R.drawable.allou_black);
                    nearMeImage.setImageResource(R.drawable.konta_mou);

                    break;
            }
        }
    };



    /**
     * Near-me search. Records the term in analytics and in the history table with the near-me
     * label as its region, then opens the results screen with only a category extra. The missing
     * region extra is what separates this intent from the one built by the two-argument overload.
     */
    private void search(String term) {
        SharedPreferences settings = getSharedPreferences("SETTINGS_SHARED_PREFERENCES",
                Context.MODE_PRIVATE);
        // Locale for the history row, read from the same preferences file and key as onCreate,
        // with the same "el" default.
        String locale = settings.getString(getString(R.string.locale), "el");
        Log.d(TAG, "Search, " + term + ", " + getString(R.string.near_me_label));
        sendEvent("Search",term,getString(R.string.near_me_label),"SEARCH_EVENT");
        sendPageEvent("Search " + term + " " + getString(R.string.near_me_label));
        SyrozaDB syrozaDB = Cache.getDBClient(this);
        // The near-me label stands in the region column, so these searches show up in history
        // under that label, in the language of the current resources.
        syrozaDB.insertHistoryItem(term, getString(R.string.near_me_label), locale);
        Intent result = new Intent(HomeScreenActivity.this, ResultScreenActivity.class);
        result.putExtra("category", term);
        startActivity(result);


    }

    /**
     * Place search. Same steps as the near-me overload, but the given region goes into analytics,
     * history and the intent. The editor actions in this class pass "" when the where field is
     * empty, so they never pass a null region.
     */
    private void search(String category, String region) {
        SharedPreferences settings = getSharedPreferences("SETTINGS_SHARED_PREFERENCES",
                Context.MODE_PRIVATE);
        String locale = settings.getString(getString(R.string.locale), "el");
        Log.d(TAG, "Search, " + category + ", " + region);
        sendEvent("Search", category,region,"SEARCH_EVENT");
        sendPageEvent("Search " + category + " " + region);
        SyrozaDB syrozaDB = Cache.getDBClient(this);
        syrozaDB.insertHistoryItem(category, region, locale);
        Intent result = new Intent(HomeScreenActivity.this, ResultScreenActivity.class);
        result.putExtra("category", category);
        result.putExtra("region", region);
        startActivity(result);


    }

    /**
     * A term is valid when it is non-null and has at least one character; whitespace-only text
     * such as " " passes, because nothing trims it.
     */
    private boolean validateSearchTerm(String what) {
        return what != null && what.length() != 0;
    }

    /**
     * The focused view is read before dispatch, so only touches that arrive while a text field has
     * focus can hide the keyboard.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // Dispatch happens first and its result is returned unchanged, so the keyboard check never
        // alters how the touch itself is handled.
        boolean ret = super.dispatchTouchEvent(event);

        // Hide the keyboard when a touch ends outside the focused text field
        if (v instanceof EditText) {
            // Focus is read again after dispatch; w is the view focused now, which may differ from
            // v if the touch moved focus.
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the screen position of the touch into the coordinate space of w's parent so
            // it can be compared with w's bounds. Example: w at screen x 100 with getLeft 20 and a
            // raw x of 90 gives 90 + 20 - 100 = 10, which is below 20, so the touch lies left of
            // the field.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only the finger lift counts, so a gesture that starts outside the field but ends
            // inside it keeps the keyboard open.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        return ret;
    }

    /**
     * Converts each legacy favorite into a DetailsItem and inserts it with its URID, its type as
     * category and a fixed country code. Fields are copied one by one because the legacy types and
     * the new model types differ; list values are handed over as the getters return them.
     */
    private void copyOldFavorites(List<DetailsSetData> oldFavorites){
        // Every migrated favorite is stored under this one country code, whatever the current
        // locale setting.
        String countryCode = "el";
        SyrozaDB syrozaDB = Cache.getDBClient(this);
        for (DetailsSetData detailsSetData: oldFavorites){
            String category = detailsSetData.getBasicInfo().getType();
            String urid = detailsSetData.getBasicInfo().getURID();
            DetailsItem detailsItem = new DetailsItem();
            BasicInfo basicInfo = new BasicInfo();
            ContactPerson contactPerson = new ContactPerson();
            ExtraInfo extraInfo = new ExtraInfo();
            basicInfo.setAddress(detailsSetData.getBasicInfo().getAddress());
            basicInfo.setAddressTelenavis(detailsSetData.getBasicInfo().getAddressTelenavis());
            // The contact person is built only when the legacy record has one; otherwise the new
            // BasicInfo keeps no contact person.
            if(detailsSetData.getBasicInfo().getContactPerson() != null){
                contactPerson.setName(detailsSetData.getBasicInfo().getContactPerson().getName());
                contactPerson.setTitle(detailsSetData.getBasicInfo().getContactPerson().getTitle());
                contactPerson.setPhoneNo(detailsSetData.getBasicInfo().getContactPerson().getPhoneNo());
                contactPerson.setMobilePhoneNo(detailsSetData.getBasicInfo().getContactPerson().getMobilePhoneNo());
                contactPerson.setFaxNo(detailsSetData.getBasicInfo().getContactPerson().getFaxNo());
                contactPerson.setEmail(detailsSetData.getBasicInfo().getContactPerson().getEmail());

                basicInfo.setContactPerson(contactPerson);
            }

            basicInfo.setId(detailsSetData.getBasicInfo().getId());
            basicInfo.setCompanyName(detailsSetData.getBasicInfo().getCompanyName());
            basicInfo.setProfession(detailsSetData.getBasicInfo().getProfession());
            basicInfo.setPrefecture(detailsSetData.getBasicInfo().getPrefecture());
            basicInfo.setRegion(detailsSetData.getBasicInfo().getRegion());
            basicInfo.setPostCode(detailsSetData.getBasicInfo().getPostCode());
            basicInfo.setStreet(detailsSetData.getBasicInfo().getStreet());
            basicInfo.setPhoneList(detailsSetData.getBasicInfo().getPhoneList());
            basicInfo.setMobileList(detailsSetData.getBasicInfo().getMobileList());
            basicInfo.setFaxList(detailsSetData.getBasicInfo().getFaxList());
            basicInfo.setWebSiteList(detailsSetData.getBasicInfo().getWebSiteList());
            basicInfo.setDirectURL(detailsSetData.getBasicInfo().isDirectURL());
            basicInfo.setEmailList(detailsSetData.getBasicInfo().getEmailList());
            basicInfo.setCategoriesList(detailsSetData.getBasicInfo().getCategoriesList());
            basicInfo.setGisLon(detailsSetData.getBasicInfo().getGisLon());
            basicInfo.setGisLat(detailsSetData.getBasicInfo().getGisLat());
            basicInfo.setHasCoords(detailsSetData.getBasicInfo().isHasCoords());
            basicInfo.setListingType(detailsSetData.getBasicInfo().getListingType());
            basicInfo.setLogoUrl(detailsSetData.getBasicInfo().getLogoUrl());
            basicInfo.setParking(detailsSetData.getBasicInfo().isParking());

            // ExtraInfo is read from every legacy record, so each record must carry an ExtraInfo
            // for the copy to proceed.
            extraInfo.setCompanyDescription(detailsSetData.getExtraInfo().getCompanyDescription());
            extraInfo.setProductDescription(detailsSetData.getExtraInfo().getProductDescription());
            extraInfo.setServiceRegions(detailsSetData.getExtraInfo().getServiceRegions());
            extraInfo.setWorkinhMonths(detailsSetData.getExtraInfo().getWorkinhMonths());
            extraInfo.setWorkinhHours(detailsSetData.getExtraInfo().getWorkinhHours());
            extraInfo.setPaymentOptions(detailsSetData.getExtraInfo().getPaymentOptions());
            extraInfo.setAwards(detailsSetData.getExtraInfo().getAwards());
            extraInfo.setPayTVChannels(detailsSetData.getExtraInfo().getPayTVChannels());
            extraInfo.setContractedHealthFunds(detailsSetData.getExtraInfo().getContractedHealthFunds());

            // Award photos and photos need per-item conversion from DetailsSetData.Photo to Photo,
            // keeping file name and caption. A null legacy list leaves the new list unset rather
            // than empty.
            List<DetailsSetData.Photo> oldAwardPhotos = detailsSetData.getExtraInfo().getAwardPhotos();
            if(oldAwardPhotos != null) {
                List<Photo> newPhotos = new ArrayList<>();
                for (DetailsSetData.Photo photo:oldAwardPhotos){
                    Photo newPhoto = new Photo();
                    newPhoto.setFileName(photo.getFileName());
                    newPhoto.setCaption(photo.getCaption());
                    newPhotos.add(newPhoto);
                }
                extraInfo.setAwardPhotos(newPhotos);
            }

            extraInfo.setOtherPhones(detailsSetData.getExtraInfo().getOtherPhones());

            List<DetailsSetData.Photo> oldPhotos = detailsSetData.getExtraInfo().getPhotos();
            if(oldPhotos != null) {
                List<Photo> newPhotos = new ArrayList<>();
                for (DetailsSetData.Photo photo:oldPhotos){
                    Photo newPhoto = new Photo();
                    newPhoto.setFileName(photo.getFileName());
                    newPhoto.setCaption(photo.getCaption());
                    newPhotos.add(newPhoto);
                }
                extraInfo.setPhotos(newPhotos);
            }


            extraInfo.setProductLogos(detailsSetData.getExtraInfo().getProductLogos());
            extraInfo.setAdvertizerPaymentOptions(detailsSetData.getExtraInfo().getAdvertizerPaymentOptions());
            extraInfo.setAdvertizerCreditCards(detailsSetData.getExtraInfo().getAdvertizerCreditCards());
            extraInfo.setAdvertizerBanks(detailsSetData.getExtraInfo().getAdvertizerBanks());
            extraInfo.setKeywords(detailsSetData.getExtraInfo().getKeywords());



            // The converted parts are joined into one DetailsItem, which is what insertFavorite
            // stores.
            detailsItem.setBasicInfo(basicInfo);
            detailsItem.setExtraInfo(extraInfo);

            // One insert per legacy record, so a list of three favorites makes three inserts.
            syrozaDB.insertFavorite(detailsItem,urid,category,countryCode);

        }
    }

    /**
     * Steps run in a fixed order: the locale is set on SyrozaApi before the GpsComponent is
     * created, views are looked up before their listeners are attached, and grids are registered
     * with Cache before the pager adapter is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen_activity);
        sendScreenView(getString(R.string.ga_home_screen_name));
        sendPageView(getString(R.string.ened_home_screen_name));
        SharedPreferences settings = getSharedPreferences("SETTINGS_SHARED_PREFERENCES",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        // The migration flag defaults to true, so the first launch always checks for legacy
        // favorites.
        boolean checkForOldFavorites = settings.getBoolean(getString(R.string.old_favorites),true);
        if(checkForOldFavorites){
            // The result is cast to a list of DetailsSetData; a null or empty result skips the
            // copy.
            List<DetailsSetData> oldFavorites = (List<DetailsSetData>) Util.readOldFavorites(this);
            if(oldFavorites != null && oldFavorites.size() > 0){
                copyOldFavorites(oldFavorites);
            }
            // The flag is cleared whether or not anything was copied, so once this point is
            // reached the migration never runs again.
            edit.putBoolean(getString(R.string.old_favorites),false);
            edit.apply();
        }

        // The locale defaults to "el" and is set on SyrozaApi during onCreate.
        String locale = settings.getString(getString(R.string.locale), "el");
        SyrozaApi.setLocale(locale);

        // The dialog path runs only when both coarse and fine location are denied; with either one
        // granted, the GPS component is created.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Shown once per process through the static flag. Later creations without permission
            // show nothing and create no GpsComponent.
            if (!locationPermissionDialogShown) {
                locationPermissionDialogShown = true;
                SimpleDialog simpleDialog = new SimpleDialog();
                simpleDialog.setMessage(getString(R.string.location_permission_denied));
                simpleDialog.show(getFragmentManager(), "no_location_dialog");

            }
        } else {
            // The only place gpsComponent is assigned; the activity is passed for both arguments.
            gpsComponent = GpsComponent.getGpsComponent(this, this);
        }

        nearMeLayout = (LinearLayout) findViewById(R.id.nearMeLayout);
        placeLayout = (LinearLayout) findViewById(R.id.placeLayout);
        placeImage = (ImageView) findViewById(R.id.placeImage);
        nearMeImage = (ImageView) findViewById(R.id.nearMeImage);



        what = (AutoCompleteTextView) findViewById(R.id.what);
        where = (AutoCompleteTextView) findViewById(R.id.where);

        whatLayout = (LinearLayout) findViewById(R.id.whatLayout);
        whereLayout = (LinearLayout) findViewById(R.id.whereLayout);
        clearWhere = (ImageView) findViewById(R.id.clearWhere);
        clearWhat = (ImageView) findViewById(R.id.clearWhat);

        // Each field's clear icon tracks its text: visible while non-empty and gone when empty. It
        // is updated after every edit, including the setText("") done by the clear icons.
        if(what != null) {
            what.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null && s.length() > 0) {
                        clearWhat.setVisibility(View.VISIBLE);
                    } else {

                        clearWhat.setVisibility(View.GONE);
                    }

                }
            });
        }



        if(where != null) {
            where.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null && s.length() > 0) {
                        clearWhere.setVisibility(View.VISIBLE);
                    } else {

                        clearWhere.setVisibility(View.GONE);
                    }

                }
            });
        }


        // Setting empty text fires afterTextChanged, which then hides the icon.
        clearWhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                where.setText("");
            }
        });

        clearWhat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                what.setText("");
            }
        });

        // Rate-prompt counters live in the default preferences, not in
        // SETTINGS_SHARED_PREFERENCES; both counters read 1 when unset.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        int timesStarted = preferences.getInt(getString(R.string.times_started), 1);
        int timesLater = preferences.getInt(getString(R.string.times_later), 1);

        // Shows only when the start count is exactly 2 and the later count is at most 3. With
        // nothing stored the start count reads 1, so no prompt appears. The isFinishing check
        // keeps a dialog off an activity that is going away.
        if (timesStarted == 2 && timesLater <= 3 && !isFinishing()) {
            RateThisAppDialog rateThisAppDialog = new RateThisAppDialog();
            rateThisAppDialog.show(getSupportFragmentManager(), "rate_dialog");
        }
        // Notification extras: a non-empty message shows a dialog, and "type" decides which screen
        // opens on top of this one. A screen recreated from its saved state has done this already.
        Bundle extras = getIntent().getExtras();
        if (extras != null && savedInstanceState == null) {
            notificationTitle = extras.getString("NOTIFICATION_TITLE");
            notificationMessage = extras.getString("NOTIFICATION_MESSAGE");
            // A null or empty message shows no dialog, and neither does a finishing activity.
            if (notificationMessage != null && notificationMessage.length() > 0 && !isFinishing()) {
                SimpleDialog dialog = new SimpleDialog();
                dialog.setMessage(notificationMessage);
                dialog.show(getFragmentManager(), "notification_dialog");

            }
            String type = extras.getString("type");
            String id = extras.getString("URID");
            String region = extras.getString("region");

            // Routing by type: "cinema" and "theatro" pick one of three screens by which of URID
            // and region are present. Any other non-null type opens the detail screen, and a null
            // type opens nothing.
            if(type != null) {
                if (type.equals("cinema")) {
                    // With both present, one title's detail opens and the URID value is passed
                    // under the "title" key. With region absent, the region list opens whatever
                    // the URID. With a region but no URID, that region's listing opens.
                    if(id != null && region != null){
                        Intent cinemaDetail = new Intent(HomeScreenActivity.this, UsefulCinemaDetail.class);
                        cinemaDetail.putExtra("title", id);
                        cinemaDetail.putExtra("region", region);
                        startActivity(cinemaDetail);

                    }else if(region == null){
                        Intent cinemaRegion = new Intent(HomeScreenActivity.this, UsefulCinemaRegions.class);
                        startActivity(cinemaRegion);
                    }else{
                        Intent cinemaList = new Intent(HomeScreenActivity.this, UsefulCinemaActivity.class);
                        cinemaList.putExtra("region",region);
                        startActivity(cinemaList);
                    }

                } else if (type.equals("theatro")) {
                    if(id != null && region != null){
                        Intent theaterDetail = new Intent(HomeScreenActivity.this, UsefulTheaterDetail.class);
                        theaterDetail.putExtra("title", id);
                        theaterDetail.putExtra("region", region);
                        startActivity(theaterDetail);
                    }else if(region == null){
                        Intent theaterRegion = new Intent(HomeScreenActivity.this, UsefulTheaterRegions.class);
                        startActivity(theaterRegion);
                    }else{
                        Intent theaterList = new Intent(HomeScreenActivity.this, UsefulTheaterActivity.class);
                        theaterList.putExtra("region",region);
                        startActivity(theaterList);
                    }
                } else {
                    // Every other type goes to the detail screen with URID and type passed
                    // through; URID may be null on this path.
                    Intent detail = new Intent(HomeScreenActivity.this, DetailScreenActivity.class);
                    detail.putExtra("URID", id);
                    detail.putExtra("type", type);
                    startActivity(detail);
                }
            }


        }


        if (what != null) {
            what.setDropDownBackgroundResource(R.color.appcompat_gray);
            what.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard search action runs a search, and returning true consumes
                    // it. Any other action returns false so the default handling continues.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Near-me mode searches by the what text alone; the where field is not
                        // read.
                        if(tabSelected == TabSelected.GEOSEARCH) {
                            String term = what.getText().toString();
                            if (validateSearchTerm(term)) {
                                search(term);
                            } else {

                                if (!isFinishing()) {
                                    SimpleDialog errorDialog = new SimpleDialog();
                                    errorDialog.setMessage(getString(R.string.error_no_field));
                                    errorDialog.show(getFragmentManager(), "error_no_internet");
                                }
                            }
                        }else{
                            String whatTerm = what.getText().toString();
                            String whereTerm = where.getText().toString();
                            // Place mode needs a what term. An empty where becomes a search with
                            // region "", and an empty what shows the error dialog. Example: what
                            // "pharmacy" with where empty calls search("pharmacy", "").
                            if (validateSearchTerm(whatTerm) && validateSearchTerm(whereTerm)) {

                                search(whatTerm, whereTerm);
                            } else if (validateSearchTerm(whatTerm) && !validateSearchTerm(whereTerm)) {
                                search(whatTerm, "");

                            }else {
                                if (!isFinishing()) {
                                    SimpleDialog errorDialog = new SimpleDialog();
                                    errorDialog.setMessage(getString(R.string.error_no_field));
                                    errorDialog.show(getFragmentManager(), "error_no_internet");
                                }
                            }
                        }

                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        if (where != null) {
            where.setDropDownBackgroundResource(R.color.appcompat_gray);
            where.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Same logic as the what field's listener, so pressing search from either
                    // field gives the same result for the current tab; a change to one listener
                    // has to be mirrored in the other.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if(tabSelected == TabSelected.GEOSEARCH) {
                            String term = what.getText().toString();
                            if (validateSearchTerm(term)) {
                                search(term);
                            } else {

                                if (!isFinishing()) {
                                    SimpleDialog errorDialog = new SimpleDialog();
                                    errorDialog.setMessage(getString(R.string.error_no_field));
                                    errorDialog.show(getFragmentManager(), "error_no_internet");
                                }
                            }
                        }else{
                            String whatTerm = what.getText().toString();
                            String whereTerm = where.getText().toString();
                            if (validateSearchTerm(whatTerm) && validateSearchTerm(whereTerm)) {

                                search(whatTerm, whereTerm);
                            } else if (validateSearchTerm(whatTerm) && !validateSearchTerm(whereTerm)) {
                                search(whatTerm, "");

                            }else {
                                if (!isFinishing()) {
                                    SimpleDialog errorDialog = new SimpleDialog();
                                    errorDialog.setMessage(getString(R.string.error_no_field));
                                    errorDialog.show(getFragmentManager(), "error_no_internet");
                                }
                            }
                        }

                        return true;
                    } else {
                        return false;
                    }
                }
            });

        }

        // One component backs both autocomplete adapters; onDownloadCompleted stores categories
        // and regions in it.
        autoCompleteComponent = new AutocompleteComponent(null, null);
        // Subscribed here and unsubscribed in onDestroy. Adapters are set only in
        // onDownloadCompleted, so both fields have no suggestions until a download is delivered.
        Cache.subscribe("AUTOCOMPLETE_CATEGORIES", this);
        Cache.subscribe("AUTOCOMPLETE_REGIONS", this);
        Log.e(TAG, "Grids before: " + Cache.getAllGrids().size());
        // Cache's grid list outlives this activity, so it is emptied before the grids are added
        // again. Without this, a second creation would append a second set after the first.
        Cache.clearCategoryGrids();
        Log.e(TAG, "Grids after: " + Cache.getAllGrids().size());
        // The lists are emptied so that fillGridCategories fills each one from nothing.
        mainCategories1.clear();
        mainCategories2.clear();
        mainCategories3.clear();
        mainCategories4.clear();
        mainCategories5.clear();
        mainCategories6.clear();
        mainCategories7.clear();
        mainCategories8.clear();

        // fillGridCategories and the branch below must choose the same screen class: one decides
        // how many lists get filled, the other how many are registered, and getCount decides how
        // many pages exist. The counts are 8, 4, 6 and 4 for the four branches.
        fillGridCategories();
        if (Util.isBelowMediumDensity(this)) {
            Cache.addCategoryGrid(mainCategories1);
            Cache.addCategoryGrid(mainCategories2);
            Cache.addCategoryGrid(mainCategories3);
            Cache.addCategoryGrid(mainCategories4);
            Cache.addCategoryGrid(mainCategories5);
            Cache.addCategoryGrid(mainCategories6);
            Cache.addCategoryGrid(mainCategories7);
            Cache.addCategoryGrid(mainCategories8);

        } else if (Util.isAboveHighDensity(this)) {
            Cache.addCategoryGrid(mainCategories1);
            Cache.addCategoryGrid(mainCategories2);
            Cache.addCategoryGrid(mainCategories3);
            Cache.addCategoryGrid(mainCategories4);
        } else {
            if(Util.hasSoftwareKeys(this) || Util.isHighDensity(this)){
                Log.d(TAG,"3 ");
                Cache.addCategoryGrid(mainCategories1);
                Cache.addCategoryGrid(mainCategories2);
                Cache.addCategoryGrid(mainCategories3);
                Cache.addCategoryGrid(mainCategories4);
                Cache.addCategoryGrid(mainCategories5);
                Cache.addCategoryGrid(mainCategories6);
            }else {
                Cache.addCategoryGrid(mainCategories1);
                Cache.addCategoryGrid(mainCategories2);
                Cache.addCategoryGrid(mainCategories3);
                Cache.addCategoryGrid(mainCategories4);

            }
        }


        placeLayout.setOnClickListener(tabClickListener);
        nearMeLayout.setOnClickListener(tabClickListener);



        viewpager = (ViewPager) findViewById(R.id.gridViewPager);
        GridFragmentAdapter gridFragmentAdapter = new GridFragmentAdapter(getSupportFragmentManager());
        viewpager.setAdapter(gridFragmentAdapter);
        // Keeps every page alive, so no grid is created again and registered after the others:
        // CategoryGridFragment counts a grid's page by its place among the registered grids.
        viewpager.setOffscreenPageLimit(gridFragmentAdapter.getCount() - 1);

        // The indicator draws one dot per pager page, so its dots follow getCount.
        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
        pageIndicator.setViewPager(viewpager);
    }

    /**
     * Builds the ordered category list and splits it into per-page lists. Stored positions in
     * CATEGORIES_SHARED_PREFERENCES decide the order. The Constants arrays for keys, names, ids
     * and parent ids are read by the same index, so each must be at least as long as
     * CATEGORY_KEYS.
     */
    private void fillGridCategories() {
        SharedPreferences sharedPreferences = getSharedPreferences("CATEGORIES_SHARED_PREFERENCES", MODE_PRIVATE);
        boolean forceCategories = sharedPreferences.getBoolean(getString(R.string.force_categories), true);
        // The first key's position works as a marker: -1 means no order has been stored yet.
        int firstKeyPosition = sharedPreferences.getInt(getString(Constants.CATEGORY_KEYS[0]), -1);
        // Store the default category order on first run or when forced
        if (firstKeyPosition == -1 || forceCategories) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (int i = 0; i < Constants.CATEGORY_KEYS.length; i++) {
                editor.putInt(getString(Constants.CATEGORY_KEYS[i]), i);
            }
            // With the force flag cleared, later launches keep whatever order is stored until
            // something sets the flag true again.
            editor.putBoolean(getString(R.string.force_categories), false);
            editor.apply();
        }

        // Read again after apply. apply updates the in-memory preferences at once, so the default
        // positions written above are already visible here.
        firstKeyPosition = sharedPreferences.getInt(getString(Constants.CATEGORY_KEYS[0]), -1);
        if (firstKeyPosition != -1) {
            List<CategoryWrapper> categoryWrappers = new ArrayList<>();
            for (int i = 0; i < Constants.CATEGORY_KEYS.length; i++) {
                String name = getString(Constants.CATEGORY_NAMES[i]);
                String key = getString(Constants.CATEGORY_KEYS[i]);
                int id = Constants.CATEGORY_IDS[i];
                int parentId = Constants.PARENT_CATEGORY_IDS[i];
                int pos = sharedPreferences.getInt(key, -1);
                categoryWrappers.add(new CategoryWrapper(pos, name, key,id,parentId));
            }
            // Sorted by stored position, ascending; a key with no stored position reads -1 and
            // sorts to the front.
            Collections.sort(categoryWrappers);

            // Smallest screens get 8 pages of 6 categories. Indexes 0 to 5 go to the first list, 6
            // to 11 to the second, and so on; index 14 lands in the third list. An index of 48 or
            // more joins no list.
            if (Util.isBelowMediumDensity(this)) {
                for (int i = 0; i < Constants.CATEGORY_KEYS.length; i++) {
                    String name = categoryWrappers.get(i).getCategoryName();
                    String listCategory = categoryWrappers.get(i).getCategoryKey();
                    int categoryId = categoryWrappers.get(i).getCategoryId();
                    int parentCategoryId = categoryWrappers.get(i).getParentId();
                    if (i < 6) {
                        mainCategories1.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId, parentCategoryId));
                    } else if (i < 12) {
                        mainCategories2.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                    } else if (i < 18) {
                        mainCategories3.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                    } else if (i < 24) {
                        mainCategories4.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                    } else if (i < 30) {
                        mainCategories5.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                    } else if (i < 36) {
                        mainCategories6.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                    } else if (i < 42) {
                        mainCategories7.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                    } else if (i < 48) {
                        mainCategories8.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                    }
                }

            } else if (Util.isAboveHighDensity(this)) {
                // Largest screens get 4 pages of 12, covering indexes 0 to 47.
                for (int i = 0; i < Constants.CATEGORY_KEYS.length; i++) {
                    String name = categoryWrappers.get(i).getCategoryName();
                    String listCategory = categoryWrappers.get(i).getCategoryKey();
                    int categoryId = categoryWrappers.get(i).getCategoryId();
                    int parentCategoryId = categoryWrappers.get(i).getParentId();
                    if (i < 12) {
                        mainCategories1.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                    } else if (i < 24) {
                        mainCategories2.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                    } else if (i < 36) {
                        mainCategories3.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                    } else if (i < 48) {
                        mainCategories4.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                    }
                }

            } else {
                // Middle screens with software keys or high density get 6 pages of 9, covering
                // indexes 0 to 53; index 20 lands in the third list since 18 <= 20 < 27. The other
                // middle screens get 4 pages of 12.
                if(Util.hasSoftwareKeys(this) || Util.isHighDensity(this)){
                    for (int i = 0; i < Constants.CATEGORY_KEYS.length; i++) {
                        String name = categoryWrappers.get(i).getCategoryName();
                        String listCategory = categoryWrappers.get(i).getCategoryKey();
                        int categoryId = categoryWrappers.get(i).getCategoryId();
                        int parentCategoryId = categoryWrappers.get(i).getParentId();
                        if (i < 9) {
                            mainCategories1.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                        } else if (i < 18) {
                            mainCategories2.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                        } else if (i < 27) {
                            mainCategories3.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                        } else if (i < 36) {
                            mainCategories4.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                        } else if (i < 45) {
                            mainCategories5.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                        } else if (i < 54) {
                            mainCategories6.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                        }
                    }
                }else {

                    for (int i = 0; i < Constants.CATEGORY_KEYS.length; i++) {
                        String name = categoryWrappers.get(i).getCategoryName();
                        String listCategory = categoryWrappers.get(i).getCategoryKey();
                        int categoryId = categoryWrappers.get(i).getCategoryId();
                        int parentCategoryId = categoryWrappers.get(i).getParentId();
                        if (i < 12) {
                            mainCategories1.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                        } else if (i < 24) {
                            mainCategories2.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                        } else if (i < 36) {
                            mainCategories3.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                        } else if (i < 48) {
                            mainCategories4.add(new CategoryItem(name, Util.getImageResourceForCategoryKey(listCategory, this), listCategory,categoryId,parentCategoryId));
                        }
                    }

                }

            }
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    /**
     * Drops the two autocomplete subscriptions made in onCreate so that Cache no longer holds this
     * activity as a listener.
     */
    @Override
    protected void onDestroy() {
        Cache.unsubscribe("AUTOCOMPLETE_CATEGORIES", this);
        Cache.unsubscribe("AUTOCOMPLETE_REGIONS", this);
        super.onDestroy();
    }

    /**
     * Pager adapter with one CategoryGridFragment per page, created from the page index; the page
     * count is chosen by screen class.
     */
    public class GridFragmentAdapter extends FragmentStatePagerAdapter {

        public GridFragmentAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Records every fragment the pager returns, whether newly made or restored by the
            // state adapter, under its page index.
            gridFragments.put(position, fragment);
            return fragment;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // The page index is the only argument given to the fragment.
            return CategoryGridFragment.newInstance(position);
        }

        /**
         * Must match the number of grids onCreate registered: 8 below medium density, 4 above high
         * density, 6 with software keys or high density, and 4 otherwise. onCreate also derives
         * the offscreen page limit from it, one less than the count.
         */
        @Override
        public int getCount() {
            if (Util.isBelowMediumDensity(HomeScreenActivity.this)) {
                return FRAGMENT_NUM_SMALL;
            } else if (Util.isAboveHighDensity(HomeScreenActivity.this)) {
                return FRAGMENT_NUM_BIG;
            } else {
                if(Util.hasSoftwareKeys(HomeScreenActivity.this) || Util.isHighDensity(HomeScreenActivity.this)){
                    return FRAGMENT_NUM_NORMAL;
                }else{
                    return FRAGMENT_NUM_BIG;
                }
            }

        }
    }

    /**
     * Moves the pager to the given page; valid values run from 0 to getCount() - 1.
     */
    public void changePage(int position) {
        viewpager.setCurrentItem(position);
    }

    /**
     * Cache.ApiListener callback for the autocomplete keys. Only the container's first item is
     * read, as a PredictiveSearchItem. Categories come first: if the item has categories and the
     * what field has no adapter yet, only that field is set up, and regions are checked only when
     * that branch is skipped. A field that already has an adapter keeps it through later
     * downloads.
     */
    @Override
    public void onDownloadCompleted(Container<?> data) {
        PredictiveSearchItem predictiveSearchItem = (PredictiveSearchItem) data.getItems().get(0);
        if (predictiveSearchItem.getCategories() != null &&
                predictiveSearchItem.getCategories().size() > 0 && what.getAdapter() == null) {

            autoCompleteComponent.setCategories(predictiveSearchItem.getCategories());
            // The autoCompleteAdapter field ends up holding whichever adapter was made last.
            autoCompleteAdapter = new AutoCompleteAdapter(getApplicationContext(), R.layout.autocomplete_item, autoCompleteComponent, Constants.SearchType.CATEGORIES.getType());
            what.setAdapter(autoCompleteAdapter);
        } else if (predictiveSearchItem.getRegions() != null &&
                predictiveSearchItem.getRegions().size() > 0 && where.getAdapter() == null) {
            autoCompleteComponent.setRegions(predictiveSearchItem.getRegions());
            autoCompleteAdapter = new AutoCompleteAdapter(getApplicationContext(), R.layout.autocomplete_item, autoCompleteComponent, Constants.SearchType.REGIONS.getType());
            where.setAdapter(autoCompleteAdapter);
        }
    }

    /**
     * Pairs a category's stored position with its name, key, id and parent id so that
     * fillGridCategories can sort the categories by position.
     */
    public class CategoryWrapper implements Comparable<CategoryWrapper> {

        private String categoryName;
        private final String categoryKey;
        /**
         * Sort key; -1 when no position is stored for the key.
         */
        private int pos;
        private int categoryId;
        private int parentId;

        public CategoryWrapper(int pos, String categoryName, String categoryKey,int categoryId,int parentId) {
            this.pos = pos;
            this.categoryName = categoryName;
            this.categoryKey = categoryKey;
            this.categoryId = categoryId;
            this.parentId = parentId;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        @Override
        public int compareTo(CategoryWrapper another) {
            // Ascending by position: positions 2 and 5 give -3, so position 2 sorts first.
            return this.pos - another.pos;
        }

        public String getCategoryKey() {
            return categoryKey;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public int getParentId() {
            return parentId;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }
    }

    /**
     * GpsHandler callback: each new fix updates the position held by SyrozaApi, longitude first,
     * and the location kept in Cache.
     */
    @Override
    public void onLocationChanged(Location location) {
        SyrozaApi.updatePos(location.getLongitude(), location.getLatitude());
        Cache.setLocation(location);
    }

    /**
     * On connection, the current location, if there is one, is pushed the same way as in
     * onLocationChanged, and then both autocomplete lists are requested. A null location still
     * triggers the fetches.
     */
    @Override
    public void onConnected() {
        Location location = gpsComponent.getCurrentLocation();
        if (location != null) {
            SyrozaApi.updatePos(location.getLongitude(), location.getLatitude());
            Cache.setLocation(location);
        }
        SyncComponent syncComponent = new SyncComponent();
        syncComponent.fetchAutoCompleteCategories(this);
        syncComponent.fetchAutoCompleteRegions(this);
    }


}
