/*
 * Shows the detail page for one business listing and keeps a local favorite copy of it in step
 * with what is shown. onCreate binds every view, reads the listing's identifier, type and offline
 * copy from the launching intent, and requests fresh details with this activity as the result
 * handler. onSuccess fills the page from the first returned item, stores it as a favorite for the
 * current locale, hides each section whose data is missing, and wires click handlers that start
 * dial, web, mail, share, map and image intents. onFail sends the intent's offline copy through
 * the same onSuccess path. populateText wraps the custom filter labels into rows that fit the
 * screen width, and the inner adapter shows the listing's photos in a horizontal strip.
 */
package gr.syroza.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import gr.syroza.R;
import gr.syroza.models.Container;
import gr.syroza.models.other.DetailsItem;
import gr.syroza.models.other.Photo;
import gr.syroza.utils.Cache;
import gr.syroza.utils.MyRecyclerView;
import gr.syroza.utils.Util;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDetailScreenActivity extends BaseActivity implements Handler<DetailsItem> {
    /**
     * Log tag; only the navigate handler writes to it.
     */
    private static final String TAG = "DetailScreenActivity";

    /**
     * View references bound once in onCreate and then filled, hidden or given click handlers by
     * onSuccess.
     */
    private TextView iOSApp;
    private TextView googlePlay;
    private TextView mobilePhones;
    private LinearLayout mobilePhoneLayout;
    private TextView morePhones;
    private TextView businessDescription;
    private TextView productDescription;
    private TextView locations;
    private ImageView favoriteImage;
    private TextView time;
    private ImageView correctArrow;
    private RelativeLayout reportContainer;
    private TextView report;
    private LinearLayout customFilterContainer;
    private CircularProgressView progressView;
    private ScrollView content;
    private TextView companyName;
    private TextView companyDescription;
    private LinearLayout callLayout;
    private TextView address;
    private TextView phone;
    private LinearLayout navigateButton;
    private LinearLayout mapButton;
    private LinearLayout favoriteButton;
    private LinearLayout websiteLayout;
    private TextView website;
    private LinearLayout emailLayout;
    private TextView email;
    private LinearLayout categoriesLayout;
    private TextView categories;
    private ImageView share;
    private MyRecyclerView imageList;
    private LinearLayout socialMediaLayout;
    private TextView facebook;
    private TextView twitter;
    private TextView googlePlus;
    private TextView linkedIn;
    private TextView pinterest;
    private TextView instagram;
    private TextView youtube;

    /**
     * Listing type from the intent extras. When it equals "FREELISTING" (ignoring case), the error
     * report link is enabled, only the first category is shown, and the image viewer gets no
     * advertiser flag.
     */
    private String itemType;
    /**
     * Listing identifier from the extras. It keys the API calls, the favorites database and the
     * share link.
     */
    private String itemURID;
    private String postcode;
    private String street;
    /**
     * Reloaded from the favorites database on every favorite click, so the toggle follows the
     * stored state rather than this field's old value.
     */
    private boolean isFavorite;
    /**
     * Copy of the listing passed under the "item" extra. onFail displays it in place of a network
     * result.
     */
    private DetailsItem offlineItem;

    /**
     * Wraps views into left-aligned rows. A running width adds each view's measured width plus 2 ×
     * 8dp. When adding a view makes the total reach the usable width (screen width minus 24dp),
     * the current row is closed and that view starts the next row. Example at density 2 on a
     * 1080px screen: the space is 1032px and each 300px view adds 332. The totals run 332, 664,
     * 996, then 1328, so the fourth view opens a new row and the total restarts at that view's
     * width plus 32.
     */
    private void populateText(LinearLayout customFilterContainer, ArrayList<View> textViews, Context context){
        // Clearing first means a repeated call replaces the rows instead of appending a second
        // set.
        customFilterContainer.removeAllViews();
        int screenWidth = Util.getScreenWidth(this);
        int padding = (int) Util.convertDpToPixel(24, this);
        int textSpaceScreen = screenWidth - padding;
        int textAllWidth = 0;
        // The first row container fills the width and stacks its children horizontally from the
        // left.
        LinearLayout textContainer = new LinearLayout(context);
        textContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        textContainer.setGravity(Gravity.LEFT);
        textContainer.setOrientation(LinearLayout.HORIZONTAL);
        for(int i = 0; i < textViews.size(); i++){
            // Each view is wrapped in its own holder so it can be measured as a unit before it is
            // placed in a row.
            LinearLayout textRow = new LinearLayout(context);
            textRow.setOrientation(LinearLayout.HORIZONTAL);
            textRow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            textRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            View textView = textViews.get(i);
            // A 0 spec is MeasureSpec.UNSPECIFIED with size 0, so this yields the view's natural
            // width, which the params below then fix.
            textView.measure(0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(textView.getMeasuredWidth(),
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Converts dp to pixels with rounding: 3dp for the usual side margin, 8dp for row
            // edges and 10dp on top. At density 2.0 these are 6, 16 and 20 px.
            final float scale = getResources().getDisplayMetrics().density;
            int margin = (int) (3 * scale + 0.5f);
            int leftRightMargin = (int) (8 * scale + 0.5f);
            int topBottomMargin = (int) (10 * scale + 0.5f);
            params.setMargins(margin, topBottomMargin, margin, 0);
            // The estimate adds 8dp on both sides for every view, whatever margins the view
            // actually gets.
            textAllWidth = textAllWidth + textView.getMeasuredWidth() + 2 * leftRightMargin;
            // Overflow: the current row is added to the parent as it stands, and this view becomes
            // the first entry of a fresh row container with an 8dp left edge margin.
            if (textAllWidth >= textSpaceScreen){
                params.setMargins(leftRightMargin, topBottomMargin, margin, 0);
                textRow.addView(textView, params);
                textRow.measure(0, 0);
                customFilterContainer.addView(textContainer);
                textContainer = new LinearLayout(context);
                textContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                textContainer.setOrientation(LinearLayout.HORIZONTAL);
                textContainer.setGravity(Gravity.LEFT);
                // The holder is added at its own measured size, so the new row starts with exactly
                // this view's width.
                textContainer.addView(textRow, new LinearLayout.LayoutParams(textRow.getMeasuredWidth(), textRow.getMeasuredHeight()));
                // Running width restarts from the view that opened the row.
                textAllWidth = textRow.getMeasuredWidth() + 2 * leftRightMargin;
            }else {
                // The very first view gets the 8dp left edge margin, lining it up with views that
                // open later rows.
                if (i == 0){
                    params.setMargins(leftRightMargin, topBottomMargin, margin, 0);
                }else if (i < textViews.size() - 1){
                    // Looks ahead: if the next view would push the total past the space, this view
                    // is treated as the last in its row and gets the 8dp right edge margin.
                    if (textViews.get(i+1).getMeasuredWidth() + textAllWidth + textView.getMeasuredWidth() >= textSpaceScreen){
                        params.setMargins(margin, topBottomMargin, leftRightMargin, 0);
                    }else{
                        params.setMargins(margin, topBottomMargin, margin, 0);
                    }
                }
                textRow.addView(textView, params);
                textRow.measure(0, 0);
                textContainer.addView(textRow);
            }
        }
        // The row still open after the loop is added here. With an empty list this adds one empty
        // row container.
        customFilterContainer.addView(textContainer);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.detail_screen_activity);
        // Reports this screen's name through the base activity.
        super.sendScreenView(getString(R.string.ga_detail_screen_name));

        share = (ImageView) findViewById(R.id.share);
        content = (ScrollView) findViewById(R.id.content);
        companyName = (TextView) findViewById(R.id.companyName);
        companyDescription = (TextView) findViewById(R.id.companyDescription);
        callLayout = (LinearLayout) findViewById(R.id.callLayout);
        address = (TextView) findViewById(R.id.address);
        phone = (TextView) findViewById(R.id.phone);
        mapButton = (LinearLayout) findViewById(R.id.map_button);
        favoriteButton = (LinearLayout) findViewById(R.id.favorite_button);
        favoriteImage = (ImageView) findViewById(R.id.favorite_image);
        navigateButton = (LinearLayout) findViewById(R.id.navigate_button);
        websiteLayout = (LinearLayout) findViewById(R.id.website_layout);
        emailLayout = (LinearLayout) findViewById(R.id.email_layout);
        categoriesLayout = (LinearLayout) findViewById(R.id.categories_layout);
        website = (TextView) findViewById(R.id.website);
        email = (TextView) findViewById(R.id.email);
        categories = (TextView) findViewById(R.id.categories);
        imageList = (MyRecyclerView) findViewById(R.id.imageList);
        morePhones = (TextView) findViewById(R.id.more_phones);
        businessDescription = (TextView) findViewById(R.id.business_description);
        productDescription = (TextView) findViewById(R.id.product_description);
        locations = (TextView) findViewById(R.id.locations);
        time = (TextView) findViewById(R.id.time);
        report = (TextView) findViewById(R.id.report);
        correctArrow = (ImageView) findViewById(R.id.correct_arrow);
        reportContainer = (RelativeLayout) findViewById(R.id.reportContainer);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        customFilterContainer = (LinearLayout) findViewById(R.id.custom_filter_container);
        socialMediaLayout = (LinearLayout) findViewById(R.id.social_media_layout);
        facebook = (TextView) findViewById(R.id.facebook);
        twitter = (TextView) findViewById(R.id.twitter);
        googlePlus = (TextView) findViewById(R.id.googlePlus);
        linkedIn = (TextView) findViewById(R.id.linkedIn);
        pinterest = (TextView) findViewById(R.id.pinterest);
        instagram = (TextView) findViewById(R.id.instagram);
        youtube = (TextView) findViewById(R.id.youtube);
        iOSApp = (TextView) findViewById(R.id.iOSApp);
        googlePlay = (TextView) findViewById(R.id.googlePlay);
        mobilePhoneLayout = (LinearLayout) findViewById(R.id.mobile_phone_layout);
        mobilePhones = (TextView) findViewById(R.id.mobile_phones);


        Bundle extras = getIntent().getExtras();

        // Without extras, the type, identifier and offline copy stay null, and the request is
        // still sent with them.
        if (extras != null) {
            offlineItem = (DetailsItem) extras.get("item");
            itemURID = extras.getString("URID");
            itemType = extras.getString("type");
        }
        // This activity is passed as the handler, so the API calls back onSuccess, onFail or
        // onCancel here.
        SyrozaApi.getDetails(this,itemType,itemURID);

    }

    @Override
    public void onSuccess(Container<DetailsItem> container) {
        progressView.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        final DetailsItem currentItem = container.getItems().get(0);
        // The display locale comes from the app settings and defaults to "el". It is part of the
        // favorites key together with URID and type.
        SharedPreferences preferences = getSharedPreferences("SETTINGS_SHARED_PREFERENCES", MODE_PRIVATE);
        final String locale = preferences.getString(getString(R.string.locale), "el");
        // Stores the shown item under URID, type and locale each time the page is filled. The
        // isFavorite check further down runs after this insert.
        Cache.getDBClient(this).insertFavorite(currentItem, itemURID, itemType, locale);
        // Only free listings offer an error report. For other types the whole report row, the link
        // and its arrow are hidden.
        if (itemType.equalsIgnoreCase("FREELISTING")) {
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent errorReport = new Intent(FavoriteDetailScreenActivity.this, ErrorReportActivity.class);
                    // The report uses the first phone, or an empty one when the listing has none.
                    List<String> phones = currentItem.getBasicInfo().getPhoneList();
                    String reportPhone = phones != null && phones.size() > 0 ? phones.get(0) : "";
                    // The report screen receives the name, address and coordinates as strings
                    // exactly as stored on the item, nulls included.
                    String reportName = currentItem.getBasicInfo().getCompanyName();
                    String reportAddress = currentItem.getBasicInfo().getAddress();
                    String reportLat = currentItem.getBasicInfo().getGisLat();
                    String reportLong = currentItem.getBasicInfo().getGisLon();
                    errorReport.putExtra("phone", reportPhone);
                    errorReport.putExtra("name", reportName);
                    errorReport.putExtra("address", reportAddress);
                    errorReport.putExtra("lat", reportLat);
                    errorReport.putExtra("long", reportLong);
                    startActivity(errorReport);
                }
            });
        }else{
            reportContainer.setVisibility(View.GONE);
            report.setVisibility(View.GONE);
            correctArrow.setVisibility(View.GONE);
        }
        // The item's postcode and street are overwritten only when both fields are set.
        if (postcode != null && street != null){
            currentItem.getBasicInfo().setPostCode(postcode);
            currentItem.getBasicInfo().setStreet(street);
        }
        // A missing company name hides the name view instead of showing empty text.
        if (currentItem.getBasicInfo().getCompanyName() != null)
            companyName.setText(currentItem.getBasicInfo().getCompanyName());
        else
            companyName.setVisibility(View.GONE);

        // A profession of one character or less is treated as absent. In that case the description
        // line is hidden and the margin under the name shrinks to 8dp. The first category, when
        // there is one, is then written back as the profession.
        if (currentItem.getBasicInfo().getProfession() != null && currentItem.getBasicInfo().getProfession().length() > 1)
            companyDescription.setText(currentItem.getBasicInfo().getProfession());
        else {
            companyDescription.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) companyName.getLayoutParams();
            marginLayoutParams.bottomMargin = (int) Util.convertDpToPixel(8, this);
            if (currentItem.getBasicInfo().getCategoriesList() != null && currentItem.getBasicInfo().getCategoriesList().size() > 0) {
                currentItem.getBasicInfo().setProfession(currentItem.getBasicInfo().getCategoriesList().get(0));
            }
        }

        // Address and main phone are hidden when absent. Only the first phone of the list is
        // shown.
        if (currentItem.getBasicInfo().getAddress() != null)
            address.setText(currentItem.getBasicInfo().getAddress());
        else
            address.setVisibility(View.GONE);

        if (currentItem.getBasicInfo().getPhoneList() !=null && currentItem.getBasicInfo().getPhoneList().size() > 0)
            phone.setText(currentItem.getBasicInfo().getPhoneList().get(0));
        else
            callLayout.setVisibility(View.GONE);

        // Only the first mobile number is used. Tapping it opens the dialer with a tel: URI
        // prefilled; ACTION_DIAL does not place the call.
        if (currentItem.getBasicInfo().getMobileList() != null && currentItem.getBasicInfo().getMobileList().size() > 0) {
            final String mobilePhone = currentItem.getBasicInfo().getMobileList().get(0);
            mobilePhones.setText(mobilePhone);
            mobilePhones.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + mobilePhone));
                    startActivity(callIntent);
                }
            });
        } else
            mobilePhoneLayout.setVisibility(View.GONE);

        if (currentItem.getBasicInfo().getWebSiteList() != null &&  currentItem.getBasicInfo().getWebSiteList().size() > 0) {
            website.setText(currentItem.getBasicInfo().getWebSiteList().get(0));
            website.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String addressURL = currentItem.getBasicInfo().getWebSiteList().get(0);
                    if (addressURL != null && !addressURL.startsWith("http://") && !addressURL.startsWith("https://"))
                        addressURL = "http://" + addressURL;
                    Intent goToWebSite = new Intent(Intent.ACTION_VIEW);
                    goToWebSite.setData(Uri.parse(addressURL));
                    startActivity(goToWebSite);
                }
            });
        } else
            ((LinearLayout) findViewById(R.id.website_layout)).setVisibility(View.GONE);

        // The message/rfc822 type makes the chooser offer mail apps. The first address is passed
        // as the single recipient.
        if (currentItem.getBasicInfo().getEmailList() != null && currentItem.getBasicInfo().getEmailList().size() > 0) {
            email.setText(currentItem.getBasicInfo().getEmailList().get(0));
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{currentItem.getBasicInfo().getEmailList().get(0)});
                    startActivity(Intent.createChooser(emailIntent, "Send Email"));
                }
            });
        } else
            ((LinearLayout) findViewById(R.id.email_layout)).setVisibility(View.GONE);

        // Non-free listings show all categories joined with ", ", and the last two characters cut
        // the trailing separator. ["A","B"] builds "A, B, " and becomes "A, B". Free listings show
        // only the first category.
        List<String> categoryList = currentItem.getBasicInfo().getCategoriesList();
        if (categoryList != null && currentItem.getBasicInfo().getCategoriesList().size() > 0) {
            if (!itemType.equalsIgnoreCase("FREELISTING")) {
                String allCategories = "";
                for (String category : currentItem.getBasicInfo().getCategoriesList())
                    allCategories += category + ", ";
                allCategories = allCategories.substring(0, allCategories.length() - 2);
                categories.setText(allCategories);
            } else
                categories.setText(currentItem.getBasicInfo().getCategoriesList().get(0));
        } else
            ((LinearLayout) findViewById(R.id.categories_layout)).setVisibility(View.GONE);



        // Photos scroll horizontally. The strip is made visible and given an adapter only when the
        // item has at least one photo.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageList.setHasFixedSize(true);
        imageList.setLayoutManager(linearLayoutManager);
        if (currentItem.getExtraInfo().getPhotos() != null && currentItem.getExtraInfo().getPhotos().size() > 0) {
            imageList.setVisibility(View.VISIBLE);
            ImageListAdapter imageListAdapter = new ImageListAdapter(currentItem.getExtraInfo().getPhotos(),
                    this, true);
            imageList.setAdapter(imageListAdapter);
        }

        // Extra phones are joined the same way: ["1","2"] becomes "1, 2". With none, the whole
        // section is hidden.
        if (currentItem.getExtraInfo().getOtherPhones() != null && currentItem.getExtraInfo().getOtherPhones().size() > 0) {
            List<String> otherPhonesList = currentItem.getExtraInfo().getOtherPhones();
            String otherPhones = "";
            for (String otherPhone : otherPhonesList)
                otherPhones += otherPhone + ", ";
            otherPhones = otherPhones.substring(0, otherPhones.length() - 2);
            morePhones.setText(otherPhones);
        } else
            ((LinearLayout) findViewById(R.id.more_phones_layout)).setVisibility(View.GONE);

        // This and the next three blocks each show one optional text section and hide its
        // surrounding layout when the value is null or empty.
        if (currentItem.getExtraInfo().getCompanyDescription() != null && currentItem.getExtraInfo().getCompanyDescription().length() > 0)
            businessDescription.setText(currentItem.getExtraInfo().getCompanyDescription());
        else
            ((LinearLayout) findViewById(R.id.business_description_layout)).setVisibility(View.GONE);

        if (currentItem.getExtraInfo().getProductDescription() != null && currentItem.getExtraInfo().getProductDescription().length() > 0)
            productDescription.setText(currentItem.getExtraInfo().getProductDescription());
        else
            ((LinearLayout) findViewById(R.id.product_description_layout)).setVisibility(View.GONE);

        if (currentItem.getExtraInfo().getServiceRegions() != null && currentItem.getExtraInfo().getServiceRegions().length() > 0)
            locations.setText(currentItem.getExtraInfo().getServiceRegions());
        else
            ((LinearLayout) findViewById(R.id.locations_layout)).setVisibility(View.GONE);

        if (currentItem.getExtraInfo().getWorkinhHours() != null && currentItem.getExtraInfo().getWorkinhHours().length() > 0)
            time.setText(currentItem.getExtraInfo().getWorkinhHours());
        else
            ((LinearLayout) findViewById(R.id.time_layout)).setVisibility(View.GONE);

        // Builds a plain-text share with intro, name, first category, address, first phone, first
        // email, link and outro. A missing part becomes an empty line, so the line layout stays
        // the same.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                // Listing type 1, 2 or 3 picks the link's path segment. Any other value keeps
                // "details".
                String itemTypeUrl = "details";
                switch (currentItem.getBasicInfo().getListingType()) {
                    case 1:
                        itemTypeUrl = "details";
                        break;
                    case 2:
                        itemTypeUrl = "advdetails";
                        break;
                    case 3:
                        itemTypeUrl = "spdetails";
                        break;
                }
                // For type 2 this gives the base share address, then "/advdetails/", then the
                // URID.
                String sharingUrl = generateShareUrl(itemURID, itemTypeUrl);

                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.share_intro)
                                + "\n\n"
                                + (currentItem.getBasicInfo().getCompanyName() != null ? currentItem.getBasicInfo().getCompanyName() : "")
                                + "\n"
                                + ((currentItem.getBasicInfo().getCategoriesList() != null && currentItem.getBasicInfo().getCategoriesList().size() > 0) ? currentItem.getBasicInfo().getCategoriesList().get(0) : "")
                                + "\n"
                                + (currentItem.getBasicInfo().getAddress() != null ? currentItem.getBasicInfo().getAddress() : "")
                                + "\n"
                                + ((currentItem.getBasicInfo().getPhoneList() != null && currentItem.getBasicInfo().getPhoneList().size() > 0) ? currentItem.getBasicInfo().getPhoneList().get(0) : "")
                                + "\n"
                                + ((currentItem.getBasicInfo().getEmailList() != null && currentItem.getBasicInfo().getEmailList().size() > 0) ? currentItem.getBasicInfo().getEmailList().get(0) : "")
                                + "\n\n"
                                + sharingUrl
                                + "\n\n"
                                + getString(R.string.share_outro)
                );
                // The subject is the company name, which may be null.
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, currentItem.getBasicInfo().getCompanyName());
                startActivity(Intent.createChooser(shareIntent, "Share"));

            }
        });
        // If either coordinate is null or empty, the navigate and map buttons get disabled icons
        // and inactive text colour. Their click handlers are still attached, but each re-checks
        // the coordinates and does nothing without them.
        if (currentItem.getBasicInfo().getGisLat() == null || currentItem.getBasicInfo().getGisLon() == null ||
                currentItem.getBasicInfo().getGisLat().length() <= 0 || currentItem.getBasicInfo().getGisLon().length() <= 0){
            ImageView navigateImage = (ImageView) findViewById(R.id.navigate_image);
            TextView navigateText = (TextView) findViewById(R.id.navigate_text);
            ImageView mapImage = (ImageView) findViewById(R.id.map_image);
            TextView mapText = (TextView) findViewById(R.id.map_text);

            navigateImage.setImageResource(R.drawable.navigate_no_padding_disabled);
            navigateText.setTextColor(getResources().getColor(R.color.navigate_inactive));
            mapImage.setImageResource(R.drawable.map_no_padding_disabled);
            mapText.setTextColor(getResources().getColor(R.color.navigate_inactive));
        }
        callLayout = (LinearLayout) findViewById(R.id.callLayout);
        // A tap logs the call through the API with no result handler, then opens the dialer on the
        // first phone. The row was already hidden when there is no phone.
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyrozaApi.callRequest(null, itemType, itemURID);
                final Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + currentItem.getBasicInfo().getPhoneList().get(0)));
                startActivity(callIntent);
            }
        });
        // With a cached device location, opens a maps web address routing from that location
        // (saddr) to the listing (daddr). Without one, it falls back to a geo: URI that queries
        // the listing's coordinates. Both paths log the routing first.
        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Cache.getLocation() != null && currentItem.getBasicInfo().getGisLat() != null &&
                        currentItem.getBasicInfo().getGisLon() != null && currentItem.getBasicInfo().getGisLat().length() > 0 &&
                        currentItem.getBasicInfo().getGisLon().length() > 0) {
                    SyrozaApi.logRouting(null, itemType, itemURID);
                    Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?saddr=" +
                            Cache.getLocation().getLatitude() + "," + Cache.getLocation().getLongitude() +
                            "&daddr=" + currentItem.getBasicInfo().getGisLat() + "," + currentItem.getBasicInfo().getGisLon());
                    Log.d(TAG, "URI: " + gmmIntentUri);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    startActivity(mapIntent);
                } else if (currentItem.getBasicInfo().getGisLat() != null && currentItem.getBasicInfo().getGisLon() != null &&
                        currentItem.getBasicInfo().getGisLat().length() > 0 && currentItem.getBasicInfo().getGisLon().length() > 0) {
                    SyrozaApi.logRouting(null, itemType, itemURID);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("geo:0,0?q=" + currentItem.getBasicInfo().getGisLat() + "," + currentItem.getBasicInfo().getGisLon()));
                    startActivity(mapIntent);
                }
            }
        });


        // The first icon state is read from the database, which at this point already holds the
        // insert made above.
        isFavorite = Cache.getDBClient(this).isFavorite(itemURID, itemType, locale);
        if (isFavorite)
            favoriteImage.setImageResource(R.drawable.ic_fav_selected);
        else
            favoriteImage.setImageResource(R.drawable.ic_fav);

        // Each tap re-reads the stored state and flips it: a stored favorite is deleted and its
        // icon cleared, otherwise the item is inserted and the icon filled.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFavorite = Cache.getDBClient(FavoriteDetailScreenActivity.this).isFavorite(itemURID, itemType, locale);
                if (isFavorite) {
                    favoriteImage.setImageResource(R.drawable.ic_fav);
                    Cache.getDBClient(FavoriteDetailScreenActivity.this).deleteFavorite(itemURID, itemType, locale);
                } else {
                    favoriteImage.setImageResource(R.drawable.ic_fav_selected);
                    Cache.getDBClient(FavoriteDetailScreenActivity.this).insertFavorite(currentItem, itemURID, itemType, locale);
                }

            }
        });
        // Opens the in-app map with the item and its type, only when both coordinates are present,
        // and logs the map view first.
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentItem.getBasicInfo().getGisLon() != null && currentItem.getBasicInfo().getGisLat() != null &&
                        currentItem.getBasicInfo().getGisLon().length() > 0 && currentItem.getBasicInfo().getGisLat().length() > 0) {
                    SyrozaApi.logMap(null, itemType, itemURID);
                    Intent goToSeeOnMap = new Intent(FavoriteDetailScreenActivity.this, MapActivity.class);
                    goToSeeOnMap.putExtra("item", currentItem);
                    goToSeeOnMap.putExtra("type", itemType);
                    startActivity(goToSeeOnMap);
                }
            }
        });


        // Null or empty filter values are skipped. Each remaining value becomes an inflated label.
        // If every value is skipped, populateText still runs with an empty list and leaves one
        // empty row.
        ArrayList<String> customFiltersValues = currentItem.getBasicInfo().getCustom_Filters_Values();
        if (customFiltersValues != null && customFiltersValues.size() > 0){
            ArrayList<View> textViews = new ArrayList<>();
            for (int i = 0; i < customFiltersValues.size(); i++){
                if (customFiltersValues.get(i) != null && customFiltersValues.get(i).length() > 0) {
                    TextView textView = (TextView) getLayoutInflater().inflate(R.layout.custom_filter_text_view, null);
                    textView.setBackgroundResource(R.drawable.custom_filter_style);
                    // Max width is the screen width minus 2 × 8dp, so a single label never exceeds
                    // a row. At density 2 on a 1080px screen that is 1080 − 32 = 1048px.
                    final float scale = getResources().getDisplayMetrics().density;
                    int padding = (int) (8 * scale + 0.5f);
                    textView.setMaxWidth(Util.getScreenWidth(this) - 2 * padding);
                    textView.setText(customFiltersValues.get(i));
                    textViews.add(textView);
                }
            }
            populateText(customFilterContainer, textViews, this);
        }

        if (hasSocialMedia(currentItem)){
            socialMediaLayout.setVisibility(View.VISIBLE);

            if ( hasFacebook(currentItem)){
                facebook.setVisibility(View.VISIBLE);
                facebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String addressURL = currentItem.getBasicInfo().getSocialMediaLinks().getFacebook();
                        if (addressURL != null && !addressURL.startsWith("http://") && !addressURL.startsWith("https://"))
                            addressURL = "http://" + addressURL;
                        Intent goToFacebook = new Intent(Intent.ACTION_VIEW);
                        goToFacebook.setData(Uri.parse(addressURL));
                        startActivity(goToFacebook);
                    }
                });
            } else
                facebook.setVisibility(View.GONE);

            if ( hasTwitter(currentItem)){
                twitter.setVisibility(View.VISIBLE);
                twitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String addressURL = currentItem.getBasicInfo().getSocialMediaLinks().getTwitter();
                        if (addressURL != null && !addressURL.startsWith("http://") && !addressURL.startsWith("https://"))
                            addressURL = "http://" + addressURL;
                        Intent goToTwitter = new Intent(Intent.ACTION_VIEW);
                        goToTwitter.setData(Uri.parse(addressURL));
                        startActivity(goToTwitter);
                    }
                });
            } else
                twitter.setVisibility(View.GONE);

            if ( hasGooglePlus(currentItem)){
                googlePlus.setVisibility(View.VISIBLE);
                googlePlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String addressURL = currentItem.getBasicInfo().getSocialMediaLinks().getGooglePlus();
                        if (addressURL != null && !addressURL.startsWith("http://") && !addressURL.startsWith("https://"))
                            addressURL = "http://" + addressURL;
                        Intent goToGooglePlus = new Intent(Intent.ACTION_VIEW);
                        goToGooglePlus.setData(Uri.parse(addressURL));
                        startActivity(goToGooglePlus);
                    }
                });
            } else
                googlePlus.setVisibility(View.GONE);

            if ( hasLinkedIn(currentItem)){
                linkedIn.setVisibility(View.VISIBLE);
                linkedIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String addressURL = currentItem.getBasicInfo().getSocialMediaLinks().getLinkedIn();
                        if (addressURL != null && !addressURL.startsWith("http://") && !addressURL.startsWith("https://"))
                            addressURL = "http://" + addressURL;
                        Intent goToLinkedIn = new Intent(Intent.ACTION_VIEW);
                        goToLinkedIn.setData(Uri.parse(addressURL));
                        startActivity(goToLinkedIn);
                    }
                });
            } else
                linkedIn.setVisibility(View.GONE);

            if ( hasPinterest(currentItem)){
                pinterest.setVisibility(View.VISIBLE);
                pinterest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String addressURL = currentItem.getBasicInfo().getSocialMediaLinks().getPinterest();
                        if (addressURL != null && !addressURL.startsWith("http://") && !addressURL.startsWith("https://"))
                            addressURL = "http://" + addressURL;
                        Intent goToPinterest = new Intent(Intent.ACTION_VIEW);
                        goToPinterest.setData(Uri.parse(addressURL));
                        startActivity(goToPinterest);
                    }
                });
            } else
                pinterest.setVisibility(View.GONE);

            if ( hasInstagram(currentItem)){
                instagram.setVisibility(View.VISIBLE);
                instagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String addressURL = currentItem.getBasicInfo().getSocialMediaLinks().getInstagram();
                        if (addressURL != null && !addressURL.startsWith("http://") && !addressURL.startsWith("https://"))
                            addressURL = "http://" + addressURL;
                        Intent goToInstagram = new Intent(Intent.ACTION_VIEW);
                        goToInstagram.setData(Uri.parse(addressURL));
                        startActivity(goToInstagram);
                    }
                });
            } else
                instagram.setVisibility(View.GONE);

            if ( hasYoutube(currentItem)){
                youtube.setVisibility(View.VISIBLE);
                youtube.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String addressURL = currentItem.getBasicInfo().getSocialMediaLinks().getYoutube();
                        if (addressURL != null && !addressURL.startsWith("http://") && !addressURL.startsWith("https://"))
                            addressURL = "http://" + addressURL;
                        Intent goToYoutube = new Intent(Intent.ACTION_VIEW);
                        goToYoutube.setData(Uri.parse(addressURL));
                        startActivity(goToYoutube);
                    }
                });
            } else
                youtube.setVisibility(View.GONE);

            // The two app store links follow the same rule as the social links: shown only with a
            // value, and opened as web URIs.
            if ( hasIOSApp(currentItem)){
                iOSApp.setVisibility(View.VISIBLE);
                iOSApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String addressURL = currentItem.getBasicInfo().getSocialMediaLinks().getIOSAppStore();
                        if (addressURL != null && !addressURL.startsWith("http://") && !addressURL.startsWith("https://"))
                            addressURL = "http://" + addressURL;
                        Intent goToIOSApp = new Intent(Intent.ACTION_VIEW);
                        goToIOSApp.setData(Uri.parse(addressURL));
                        startActivity(goToIOSApp);
                    }
                });
            } else
                iOSApp.setVisibility(View.GONE);

            if ( hasGooglePlay(currentItem)){
                googlePlay.setVisibility(View.VISIBLE);
                googlePlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String addressURL = currentItem.getBasicInfo().getSocialMediaLinks().getGooglePlayStore();
                        if (addressURL != null && !addressURL.startsWith("http://") && !addressURL.startsWith("https://"))
                            addressURL = "http://" + addressURL;
                        Intent goToGooglePlay = new Intent(Intent.ACTION_VIEW);
                        goToGooglePlay.setData(Uri.parse(addressURL));
                        startActivity(goToGooglePlay);
                    }
                });
            } else
                googlePlay.setVisibility(View.GONE);
        }else
            socialMediaLayout.setVisibility(View.GONE);

    }

    /**
     * Checks the links object for null before anything else, because the per-link helpers call it
     * without a check. It returns true when at least one of the nine links is non-empty.
     */
    private boolean hasSocialMedia(DetailsItem currentItem) {

        boolean hasSocialMedia = currentItem.getBasicInfo().getSocialMediaLinks() != null;
        if (!hasSocialMedia)
            return false;

        boolean hasFacebook = hasFacebook(currentItem);
        boolean hasTwitter = hasTwitter(currentItem);
        boolean hasGooglePlus = hasGooglePlus(currentItem);
        boolean hasLinkedIn = hasLinkedIn(currentItem);
        boolean hasPinterest = hasPinterest(currentItem);
        boolean hasInstagram = hasInstagram(currentItem);
        boolean hasYoutube = hasYoutube(currentItem);
        boolean hasIOSApp = hasIOSApp(currentItem);
        boolean hasGooglePlay = hasGooglePlay(currentItem);

        return hasFacebook || hasTwitter || hasGooglePlus || hasLinkedIn ||
                hasPinterest || hasInstagram || hasYoutube || hasIOSApp || hasGooglePlay;

    }

    /**
     * Each helper is true only for a non-null, non-empty string. All of them assume the links
     * object exists, which hasSocialMedia guarantees before onSuccess calls them.
     */
    private boolean hasYoutube(DetailsItem currentItem) {
        return currentItem.getBasicInfo().getSocialMediaLinks().getYoutube() != null &&
                currentItem.getBasicInfo().getSocialMediaLinks().getYoutube().length() > 0;
    }

    private boolean hasInstagram(DetailsItem currentItem) {
        return currentItem.getBasicInfo().getSocialMediaLinks().getInstagram() != null &&
                currentItem.getBasicInfo().getSocialMediaLinks().getInstagram().length() > 0;
    }

    private boolean hasPinterest(DetailsItem currentItem) {
        return currentItem.getBasicInfo().getSocialMediaLinks().getPinterest() != null &&
                currentItem.getBasicInfo().getSocialMediaLinks().getPinterest().length() > 0;
    }

    private boolean hasLinkedIn(DetailsItem currentItem) {
        return currentItem.getBasicInfo().getSocialMediaLinks().getLinkedIn() != null &&
                currentItem.getBasicInfo().getSocialMediaLinks().getLinkedIn().length() > 0;
    }

    private boolean hasGooglePlus(DetailsItem currentItem) {
        return currentItem.getBasicInfo().getSocialMediaLinks().getGooglePlus() != null &&
                currentItem.getBasicInfo().getSocialMediaLinks().getGooglePlus().length() > 0;
    }

    private boolean hasFacebook(DetailsItem currentItem) {
        return currentItem.getBasicInfo().getSocialMediaLinks().getFacebook() != null &&
                currentItem.getBasicInfo().getSocialMediaLinks().getFacebook().length() > 0;
    }

    private boolean hasTwitter(DetailsItem currentItem) {
        return currentItem.getBasicInfo().getSocialMediaLinks().getTwitter() != null &&
                currentItem.getBasicInfo().getSocialMediaLinks().getTwitter().length() > 0;
    }

    private boolean hasIOSApp(DetailsItem currentItem) {
        return currentItem.getBasicInfo().getSocialMediaLinks().getIOSAppStore() != null &&
                currentItem.getBasicInfo().getSocialMediaLinks().getIOSAppStore().length() > 0;
    }

    private boolean hasGooglePlay(DetailsItem currentItem) {
        return currentItem.getBasicInfo().getSocialMediaLinks().getGooglePlayStore() != null &&
                currentItem.getBasicInfo().getSocialMediaLinks().getGooglePlayStore().length() > 0;
    }


    /**
     * Joins the base share address from resources, the type segment and the URID with "/".
     * Example: base, then "/spdetails/", then the identifier.
     */
    private String generateShareUrl(String itemURID, String type) {
        String divider = "/";
        return getString(R.string.share_base_url_item) + divider + type + divider + itemURID;
    }

    @Override
    public void onFail(String message) {
        List<DetailsItem> allItems = new ArrayList<>();
        allItems.add(offlineItem);
        Container<DetailsItem> allCompanies = new Container<>();
        allCompanies.setItems(allItems);
        onSuccess(allCompanies);

    }

    @Override
    public void onCancel() {

    }

    /**
     * Adapter for the photo strip. It is an inner class so it can reach the activity for Glide,
     * startActivity and itemType. It keeps the list it was given; the context argument is not
     * kept.
     */
    public class ImageListAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        private List<Photo> itemsPhotos;
        private boolean isPicture;


        public ImageListAdapter(List<Photo> itemsPhotos, Context context, boolean isPicture) {
            this.itemsPhotos = itemsPhotos;
            this.isPicture = isPicture;
        }

        @Override
        public int getItemCount() {

            // One thumbnail per photo in the list.
            return itemsPhotos.size();
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
            String picUrl;
            if (position == getItemCount() - 1){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        holder.image.getLayoutParams();
                params.rightMargin = params.leftMargin;
            }
            picUrl = itemsPhotos.get(position).getFileName();


            // A file name not starting with "http" is treated as relative and gets the fixed logo
            // base address prepended. A full address is used as is, and null passes through
            // unchanged.
            if (picUrl != null && !picUrl.startsWith("http"))
                picUrl = "https://www.syroza.gr/logos/" + picUrl;

            // Glide loads the image into the thumbnail and shows the no_image drawable if loading
            // fails.
            Glide.with(FavoriteDetailScreenActivity.this).load(picUrl).error(R.drawable.no_image).into(holder
                    .image);
            // A tap opens the full image viewer with every photo's raw file name and the tapped
            // position. Non-free listings also send the advertiser flag.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> urls = new ArrayList<>();
                    for (Photo photo : itemsPhotos) {
                        urls.add(photo.getFileName());
                    }
                    Intent goToImageIntent = new Intent(FavoriteDetailScreenActivity.this, ImageActivity.class);
                    goToImageIntent.putStringArrayListExtra("imageLinks", urls);
                    goToImageIntent.putExtra("position", position);
                    if (!itemType.equalsIgnoreCase("FREELISTING"))
                        goToImageIntent.putExtra("advertiser", true);
                    startActivity(goToImageIntent);
                }
            });
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because the RecyclerView attaches item views
            // itself.
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.image_gallery_item, parent, false);

            return new RecyclerViewHolder(v);
        }


    }

    /**
     * Holder that caches the thumbnail ImageView. It is static, so it keeps no reference to the
     * activity.
     */
    public static final class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.thumbnail_in_recycler);

        }
    }
}
