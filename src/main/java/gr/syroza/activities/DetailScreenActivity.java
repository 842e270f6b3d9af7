/*
 * Shows the full record of one listing. onCreate binds every view, reads the listing's URID and
 * type from the intent extras and asks SyrozaApi.getDetails for the data, with this activity as
 * the callback. onSuccess then fills each section from the first returned item, hides sections
 * whose data is missing, and attaches click handlers for dialing, web links, email, sharing,
 * navigation, the map, favorites and the error report. It also picks one of two sponsor banners by
 * screen density and slides that banner up. Custom filter values are laid out as wrapping chips by
 * populateText, and photos go into a horizontal strip through ImageListAdapter. The fields bound
 * in onCreate, including itemType and itemURID, must be set before any callback arrives, because
 * onSuccess and its click handlers read them.
 */
package gr.syroza.activities;

import android.animation.Animator;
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
import android.view.ViewPropertyAnimator;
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
import gr.syroza.models.Sponsor;
import gr.syroza.models.other.DetailsItem;
import gr.syroza.models.other.Photo;
import gr.syroza.utils.Cache;
import gr.syroza.utils.MyRecyclerView;
import gr.syroza.utils.Util;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one listing. The type and URID come from the intent extras, and the data from
 * SyrozaApi.getDetails through the Handler callbacks. A sponsor banner slides up when the response
 * carries a sponsor.
 */
public class DetailScreenActivity extends BaseActivity implements Handler<DetailsItem> {

    /**
     * Log tag for the debug lines written when the route URI is built and when a favorite is
     * inserted.
     */
    private static final String TAG = "DetailScreenActivity";

    /**
     * Action buttons. They are found in onCreate but get their click handlers only in onSuccess,
     * so they do nothing until the details have loaded.
     */
    private LinearLayout favoriteButton;
    private LinearLayout mapButton;
    private LinearLayout navigateButton;

    private TextView companyName;
    private TextView companyDescription;
    private ImageView correctArrow;
    private TextView address;
    private TextView phone;
    private ImageView share;
    private ImageView favoriteImage;
    /**
     * Listing type from the "type" extra. It is sent with getDetails, compared with "FREELISTING",
     * "SPONSOR", "ADVERTISER" and "LIGHT_ADVERTISER_TYPE", used in the logging calls, and forms
     * part of the favorites key. onSuccess calls methods on it directly, so it must be non-null by
     * then.
     */
    private String itemType;
    /**
     * Listing id from the "URID" extra. It goes to getDetails, the logging calls, the favorites
     * key and the share URL. The share URL uses this extra, not an id taken from the response.
     */
    private String itemURID;
    private TextView mobilePhones;
    private TextView website;
    private TextView email;
    private TextView categories;
    private LinearLayout emailLayout;
    private LinearLayout websiteLayout;
    private LinearLayout mobilePhoneLayout;
    private LinearLayout categoriesLayout;
    private LinearLayout callLayout;
    private ScrollView content;


    /**
     * Horizontal thumbnail strip. onSuccess gives it a LinearLayoutManager and an
     * ImageListAdapter, but only when the item has at least one photo.
     */
    private MyRecyclerView imageList;

    private TextView morePhones;
    private TextView businessDescription;
    private TextView productDescription;
    private TextView productKeywords;

    private TextView locations;
    private TextView time;
    private TextView report;
    private RelativeLayout reportContainer;
    /**
     * Last known favorite state. It is read from the local database when the screen loads and read
     * again on every click before toggling, so the stored row decides the outcome, not an earlier
     * click.
     */
    private boolean isFavorite;
    /**
     * Spinner shown while the request is in flight. Both onSuccess and onFail hide it.
     */
    private CircularProgressView progressView;

    /**
     * Holds the chip rows that populateText builds from the custom filter values.
     */
    private LinearLayout customFilterContainer;


    /**
     * Section holding the nine social and app-store links. It is shown only when hasSocialMedia
     * finds at least one non-empty link.
     */
    private LinearLayout socialMediaLayout;
    private TextView facebook;
    private TextView twitter;
    private TextView googlePlus;
    private TextView linkedIn;
    private TextView pinterest;
    private TextView instagram;
    private TextView youtube;
    private TextView iOSApp;
    private TextView googlePlay;

    // Lays the views out in horizontal rows, starting a new row when the screen width is exceeded
    private void populateText(final LinearLayout customFilterContainer, ArrayList<View> customFiltersViews, Context context) {
        // Clearing first means a second call rebuilds the rows instead of adding to them.
        customFilterContainer.removeAllViews();
        int hPadding = (int) Util.convertDpToPixel(24, this);
        // Usable row width is the screen width minus 24dp of padding. Every wrap decision below
        // compares the running width with this value.
        int screenWidth = Util.getScreenWidth(this) - hPadding;
        int currentWidth = 0;
        LinearLayout linearContainer = new LinearLayout(context);
        linearContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearContainer.setGravity(Gravity.LEFT);
        linearContainer.setOrientation(LinearLayout.HORIZONTAL);

        // Index of the current piece. It lets the loop find the first piece overall and look ahead
        // to the next piece.
        int counter = 0;
        for (View view : customFiltersViews) {
            // Each piece sits inside its own wrapper, and the wrapper is what gets added to a row.
            final LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // Measuring with an unspecified spec makes the view report its natural size, which is
            // capped only by the max width set on each chip in onSuccess.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    view.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);

            int leftMargin; // in pixels
            int topMargin;
            int rightMargin;
            int bottomMargin = 0;
            final float density = getResources().getDisplayMetrics().density;
            // Converts dp to pixels, rounding to the nearest pixel. At density 2.0 this gives
            // right 3dp = 6px, left 8dp = 16px and top 10dp = 20px.
            rightMargin = (int) (3 * density + 0.5f);
            leftMargin = (int) (8 * density + 0.5f);
            topMargin = (int) (10 * density + 0.5f);

            // Default margins: 3dp on both sides and 10dp on top. The branches below replace them
            // for the first piece overall, the first piece of a wrapped row, and a piece that ends
            // a row.
            params.setMargins(rightMargin, topMargin, rightMargin, bottomMargin);
            // Each piece is counted as its measured width plus twice the 8dp margin, whatever
            // margins it finally gets. Example with a 1000px row, 16px margins and four 300px
            // pieces, each counted as 332: the running width goes 332, 664 and 996, so the first
            // three share a row. The fourth brings it to 1328 and starts a new row.
            int newPieceWidth = view.getMeasuredWidth() + leftMargin * 2;
            currentWidth += newPieceWidth;

            // Reaching the row width, not only passing it, starts a new row. If the very first
            // piece already reaches it, the still-empty first row is added before that piece.
            if (currentWidth >= screenWidth) {
                // A piece that opens a new row gets the 8dp left margin, so every row starts at
                // the same indent.
                params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                linearLayout.addView(view, params);
                linearLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // The row built so far is committed without the overflowing piece. That piece
                // becomes the first child of a fresh row.
                customFilterContainer.addView(linearContainer);
                linearContainer = new LinearLayout(context);
                linearContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearContainer.setOrientation(LinearLayout.HORIZONTAL);
                linearContainer.setGravity(Gravity.LEFT);
                // The wrapper keeps the size it measured with its child's margins, so the new row
                // reserves exactly that space.
                linearContainer.addView(linearLayout, new LinearLayout.LayoutParams(linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight()));
                // The running width restarts at the wrapper's measured width plus twice the 8dp
                // margin. Later pieces then build up the new row from this base.
                currentWidth = linearLayout.getMeasuredWidth() + leftMargin * 2;

            } else {
                // Only the first piece overall reaches this branch as the start of a row. The
                // first pieces of later rows are handled by the wrap branch above.
                if (counter == 0) {
                    params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                } else if (counter < customFiltersViews.size() - 1) {
                    // The next piece is measured and counted as the loop counts it. When it would
                    // close the row, the row ends after this piece and its right margin widens to
                    // 8dp.
                    View nextPiece = customFiltersViews.get(counter + 1);
                    nextPiece.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int nextPieceWidth = nextPiece.getMeasuredWidth() + leftMargin * 2;
                    if (currentWidth + nextPieceWidth >= screenWidth) {
                        params.setMargins(rightMargin, topMargin, leftMargin, bottomMargin);
                    } else {
                        params.setMargins(rightMargin, topMargin, rightMargin, bottomMargin);
                    }
                }


                // Pieces that stay on the current row are wrapped and appended with whichever
                // margins were chosen above. The last piece overall keeps the 3dp defaults.
                linearLayout.addView(view, params);
                linearLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                linearContainer.addView(linearLayout);
            }
            counter++;

        }
        // The last row is never committed inside the loop, so it is added here. An empty input
        // still adds one empty row.
        customFilterContainer.addView(linearContainer);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_screen_activity);
        // Both reporting calls go to inherited helpers and pass string resources that name this
        // screen.
        super.sendScreenView(getString(R.string.ga_detail_screen_name));
        sendPageView(getString(R.string.ened_detail_screen_name));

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
        mobilePhoneLayout = (LinearLayout) findViewById(R.id.mobile_phone_layout);
        mobilePhones = (TextView) findViewById(R.id.mobile_phones);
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
        productKeywords = (TextView) findViewById(R.id.product_keywords);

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
        // Without extras, itemURID and itemType stay null, and the request below is still sent
        // with them.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            itemURID = extras.getString("URID");
            itemType = extras.getString("type");
        }
        // The result arrives through onSuccess, onFail or onCancel, the Handler<DetailsItem>
        // methods this class implements.
        SyrozaApi.getDetails(this, itemType, itemURID);
    }


    /**
     * Moves the new-style banner and its logo up by 120dp over one second. When the banner's
     * animation ends, the scroll content gets a 95dp bottom margin so its last rows are not hidden
     * behind the banner.
     */
    private void slideNewSponsorUp() {
        float translateHeight = Util.convertDpToPixel(120, this);
        final ViewGroup advertiserLayout = (ViewGroup) findViewById(R.id.advertiserLayout);
        final ImageView logo = (ImageView) findViewById(R.id.logo);

        ViewPropertyAnimator bannerAnimator = advertiserLayout.animate()
                .translationYBy(-translateHeight)
                .setDuration(1000);

        bannerAnimator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The layout change is skipped once the activity is finishing, because its views
                // are being torn down.
                if (!DetailScreenActivity.this.isFinishing()) {

                    // The cast requires the content view's layout params to carry margins. The new
                    // margin applies only after the params are set back on the view.
                    ScrollView.MarginLayoutParams lp = (ScrollView.MarginLayoutParams) content.getLayoutParams();
                    lp.bottomMargin = (int) Util.convertDpToPixel(95, DetailScreenActivity.this);
                    content.setLayoutParams(lp);
                    content.invalidate();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The logo moves by the same offset and duration, but without a listener. The margin
        // change depends only on the banner's animation.
        logo.animate()
                .translationYBy(-translateHeight)
                .setDuration(1000);
    }

    /**
     * Same slide as slideNewSponsorUp, applied to the old-style banner. Only that one layout is
     * animated, and the content margin becomes 75dp instead of 95dp.
     */
    private void slideOldSponsorUp() {
        float translateHeight = Util.convertDpToPixel(120, this);
        final ViewGroup advertiserLayout = (ViewGroup) findViewById(R.id.oldAdvertiserLayout);

        ViewPropertyAnimator bannerAnimator = advertiserLayout.animate()
                .translationYBy(-translateHeight)
                .setDuration(1000);

        bannerAnimator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!DetailScreenActivity.this.isFinishing()) {

                    ScrollView.MarginLayoutParams lp = (ScrollView.MarginLayoutParams) content.getLayoutParams();
                    lp.bottomMargin = (int) Util.convertDpToPixel(75, DetailScreenActivity.this);
                    content.setLayoutParams(lp);
                    content.invalidate();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Fills and shows the new-style sponsor banner and hides the old one, then starts the slide
     * once the content is set. A null sponsor hides the new banner and its logo and leaves the old
     * layout as it is.
     */
    private void initializeNewSponsor(final Sponsor sponsor) {
        final ViewGroup advertiserLayout = (ViewGroup) findViewById(R.id.advertiserLayout);
        final ImageView logo = (ImageView) findViewById(R.id.logo);
        final ViewGroup oldAdvertiserLayout = (ViewGroup) findViewById(R.id.oldAdvertiserLayout);

        if (sponsor != null) {
            advertiserLayout.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);
            oldAdvertiserLayout.setVisibility(View.GONE);

            TextView textCompanyName = (TextView) findViewById(R.id.sponsorCompanyName);
            TextView textCompanyDescription = (TextView) findViewById(R.id.sponsorCompanyDescription);
            ImageView callButton = (ImageView) findViewById(R.id.callButton);

            // Both trim calls require a non-null company name and description from the sponsor.
            textCompanyName.setText(sponsor.getCompanyName().trim());
            textCompanyDescription.setText(sponsor.getCompanyDescr().trim());
            String url = sponsor.getLogoPath();
            if (url != null && !url.startsWith("http")) {
                url = "https://www.syroza.gr/logos/" + url;
            }

            // Glide loads the logo and shows no_image when the load fails.
            Glide
                    .with(this)
                    .load(url)
                    .error(R.drawable.no_image)
                    .into(logo);

            // Phone and id are captured once here, so the click handlers use the sponsor from this
            // response.
            final String phone = sponsor.getPhone();
            final String urid = sponsor.getId();
            callButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The call is logged against type "SPONSOR" and the sponsor's id before the
                    // dialer opens. ACTION_DIAL only fills in the number; the user still places
                    // the call.
                    SyrozaApi.callRequest(null, "SPONSOR", urid);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + phone));
                    DetailScreenActivity.this.startActivity(callIntent);

                }
            });
            advertiserLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens another instance of this activity for the sponsor. Its onCreate reads
                    // these two extras and loads the sponsor's own details.
                    Intent i = new Intent(DetailScreenActivity.this, DetailScreenActivity.class);
                    i.putExtra("URID", sponsor.getId());
                    i.putExtra("type", "SPONSOR");
                    DetailScreenActivity.this.startActivity(i);
                }
            });
            slideNewSponsorUp();
        } else {
            advertiserLayout.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
        }
    }

    /**
     * Old-style twin of initializeNewSponsor, used on screens below medium density. A null sponsor
     * hides only the old layout; the new banner and logo keep whatever visibility they had.
     */
    private void initializeOldSponsor(final Sponsor sponsor) {
        final ViewGroup advertiserLayout = (ViewGroup) findViewById(R.id.advertiserLayout);
        final ImageView logo = (ImageView) findViewById(R.id.logo);
        final ViewGroup oldAdvertiserLayout = (ViewGroup) findViewById(R.id.oldAdvertiserLayout);

        if (sponsor != null) {
            advertiserLayout.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
            oldAdvertiserLayout.setVisibility(View.VISIBLE);

            TextView textCompanyName = (TextView) findViewById(R.id.oldCompanyName);
            TextView textCompanyDescription = (TextView) findViewById(R.id.oldCompanyDescription);
            ImageView oldLogo = (ImageView) findViewById(R.id.oldLogo);
            ImageView callButton = (ImageView) findViewById(R.id.oldCallButton);

            textCompanyName.setText(sponsor.getCompanyName().trim());
            textCompanyDescription.setText(sponsor.getCompanyDescr().trim());
            String url = sponsor.getLogoPath();
            if (url != null && !url.startsWith("http")) {
                url = "https://www.syroza.gr/logos/" + url;
            }

            Glide
                    .with(this)
                    .load(url)
                    .error(R.drawable.no_image)
                    .into(oldLogo);

            final String phone = sponsor.getPhone();
            final String urid = sponsor.getId();
            callButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SyrozaApi.callRequest(null, "SPONSOR", urid);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + phone));
                    DetailScreenActivity.this.startActivity(callIntent);

                }
            });
            oldAdvertiserLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(DetailScreenActivity.this, DetailScreenActivity.class);
                    i.putExtra("URID", sponsor.getId());
                    i.putExtra("type", "SPONSOR");
                    DetailScreenActivity.this.startActivity(i);
                }
            });
            // The banner starts moving only after its text, logo request and handlers are set.
            slideOldSponsorUp();
        } else {
            oldAdvertiserLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(Container<DetailsItem> details) {
        progressView.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        // Density decides which banner variant is used. Both variants receive the same sponsor,
        // which may be null.
        Sponsor sponsor = details.getSponsor();
        if (Util.isBelowMediumDensity(this)) {
            initializeOldSponsor(sponsor);
        } else {
            initializeNewSponsor(sponsor);
        }
        // Only the first item is shown, so the container must hold at least one item. The final
        // local lets every click handler below read it.
        final DetailsItem currentItem = details.getItems().get(0);

        // Only FREELISTING items offer the error report. Its handler sends the first phone, or an
        // empty one when the listing has none.
        if (itemType.equalsIgnoreCase("FREELISTING")) {

            report.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(DetailScreenActivity.this, ErrorReportActivity.class);

                    List<String> phones = currentItem.getBasicInfo().getPhoneList();
                    i.putExtra("phone", phones != null && phones.size() > 0 ? phones.get(0) : "");
                    i.putExtra("name", currentItem.getBasicInfo().getCompanyName());
                    i.putExtra("address", currentItem.getBasicInfo().getAddress());
                    i.putExtra("lat", currentItem.getBasicInfo().getGisLat());
                    i.putExtra("long", currentItem.getBasicInfo().getGisLon());
                    DetailScreenActivity.this.startActivity(i);
                }
            });

        } else {
            // Types other than FREELISTING hide the report row together with its container and
            // arrow.
            reportContainer.setVisibility(View.GONE);
            report.setVisibility(View.GONE);
            correctArrow.setVisibility(View.GONE);
        }
        if (currentItem.getBasicInfo().getCompanyName() != null) {
            companyName.setText(currentItem.getBasicInfo().getCompanyName());
        } else {
            companyName.setVisibility(View.GONE);
        }

        // A profession of one character or less counts as missing.
        if (currentItem.getBasicInfo().getProfession() != null && currentItem.getBasicInfo().getProfession().length() > 1) {
            companyDescription.setText(currentItem.getBasicInfo().getProfession());
        } else {
            // Without a profession, the description line is removed and the name gets an 8dp
            // bottom margin in its place.
            companyDescription.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) companyName.getLayoutParams();
            mlp.bottomMargin = (int) Util.convertDpToPixel(8, this); // for pixels
            if (currentItem.getBasicInfo().getCategoriesList() != null && currentItem.getBasicInfo().getCategoriesList().size() > 0) {
                // The first category is written into the item as its profession. The same item is
                // later stored as a favorite and sent to MapActivity, so they see this value.
                currentItem.getBasicInfo().setProfession(currentItem.getBasicInfo().getCategoriesList().get(0));
            }
        }

        if (currentItem.getBasicInfo().getAddress() != null) {
            address.setText(currentItem.getBasicInfo().getAddress());
        } else {
            address.setVisibility(View.GONE);
        }

        // Only the first landline is shown. Hiding callLayout when there are none also removes the
        // only path to the call handler, which reads the first entry.
        if (currentItem.getBasicInfo().getPhoneList() != null && currentItem.getBasicInfo().getPhoneList().size() > 0) {
            phone.setText(currentItem.getBasicInfo().getPhoneList().get(0));
        } else {
            callLayout.setVisibility(View.GONE);
        }

        if (currentItem.getBasicInfo().getMobileList() != null && currentItem.getBasicInfo().getMobileList().size() > 0) {
            // Only the first mobile number is shown and dialed.
            final String mobilePhone = currentItem.getBasicInfo().getMobileList().get(0);
            mobilePhones.setText(mobilePhone);
            mobilePhones.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    i.setData(Uri.parse("tel:" + mobilePhone));
                    DetailScreenActivity.this.startActivity(i);
                }
            });
        } else {
            mobilePhoneLayout.setVisibility(View.GONE);
        }


        if (currentItem.getBasicInfo().getWebSiteList() != null && currentItem.getBasicInfo().getWebSiteList().size() > 0) {
            website.setText(currentItem.getBasicInfo().getWebSiteList().get(0));
            website.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = currentItem.getBasicInfo().getWebSiteList().get(0);
                    if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    DetailScreenActivity.this.startActivity(i);
                }
            });
        } else {

            // This finds the same view as the websiteLayout field and hides the whole row.
            LinearLayout ll = (LinearLayout) findViewById(R.id.website_layout);
            ll.setVisibility(View.GONE);

        }

        if (currentItem.getBasicInfo().getEmailList() != null && currentItem.getBasicInfo().getEmailList().size() > 0) {
            email.setText(currentItem.getBasicInfo().getEmailList().get(0));
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // The message/rfc822 type limits the chooser to apps that take email.
                    // EXTRA_EMAIL carries the first address as the only recipient.
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{currentItem.getBasicInfo().getEmailList().get(0)});
                    DetailScreenActivity.this.startActivity(Intent.createChooser(emailIntent, "Send Email"));
                }
            });
        } else {
            LinearLayout ll = (LinearLayout) findViewById(R.id.email_layout);
            ll.setVisibility(View.GONE);
        }

        if (currentItem.getBasicInfo().getCategoriesList() != null && currentItem.getBasicInfo().getCategoriesList().size() > 0) {


            // Non-FREELISTING items list every category. Each is followed by ", ", and the last
            // two characters are then cut off, so ["A", "B"] becomes "A, B, " and then "A, B".
            // FREELISTING items show only the first category.
            if (!itemType.equalsIgnoreCase("FREELISTING")) {
                String allCategories = "";
                for (String cat : currentItem.getBasicInfo().getCategoriesList()) {
                    allCategories += cat + ", ";
                }
                allCategories = allCategories.substring(0, allCategories.length() - 2);
                categories.setText(allCategories);

            } else {
                categories.setText(currentItem.getBasicInfo().getCategoriesList().get(0));
            }
        } else {
            LinearLayout ll = (LinearLayout) findViewById(R.id.categories_layout);
            ll.setVisibility(View.GONE);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // The strip's size does not depend on its adapter's contents, which setHasFixedSize lets
        // RecyclerView rely on.
        imageList.setHasFixedSize(true);
        imageList.setLayoutManager(linearLayoutManager);
        final String upperCase = itemType.toUpperCase();
        // SPONSOR and ADVERTISER items always get their logo as the first photo, even when the
        // logo URL is null or empty. LIGHT_ADVERTISER_TYPE items get it only when the URL is
        // non-empty. The match ignores case.
        if ((upperCase.equals("SPONSOR") || upperCase.equals("ADVERTISER")) || (upperCase.equals("LIGHT_ADVERTISER_TYPE") && (currentItem.getBasicInfo().getLogoUrl() != null && currentItem.getBasicInfo().getLogoUrl().length() > 0))) {
            Photo p = new Photo();
            p.setFileName(currentItem.getBasicInfo().getLogoUrl());

            if (currentItem.getExtraInfo().getPhotos() == null) {
                // A missing photo list is created so the logo can be inserted. The item keeps this
                // list.
                currentItem.getExtraInfo().setPhotos(new ArrayList<Photo>());
            }
            // Inserting at index 0 makes the logo the first thumbnail and shifts the real photos
            // right by one.
            currentItem.getExtraInfo().getPhotos().add(0, p);

        }



        // The strip is made visible only when photos exist. Otherwise it keeps the visibility set
        // in the layout.
        if (currentItem.getExtraInfo().getPhotos() != null && currentItem.getExtraInfo().getPhotos().size() > 0) {

            imageList.setVisibility(View.VISIBLE);

            ImageListAdapter adapter = new ImageListAdapter(currentItem.getExtraInfo().getPhotos(),
                    this, true);
            imageList.setAdapter(adapter);


        }


        if (currentItem.getExtraInfo().getOtherPhones() != null && currentItem.getExtraInfo().getOtherPhones().size() > 0) {
            // Extra phones are joined with ", " and the trailing separator is cut, the same way as
            // the categories.
            String otherPhones = "";
            for (String s : currentItem.getExtraInfo().getOtherPhones()) {
                otherPhones += s + ", ";
            }
            otherPhones = otherPhones.substring(0, otherPhones.length() - 2);
            morePhones.setText(otherPhones);

        } else {

            LinearLayout ll = (LinearLayout) findViewById(R.id.more_phones_layout);
            ll.setVisibility(View.GONE);
        }

        if (currentItem.getExtraInfo().getCompanyDescription() != null && currentItem.getExtraInfo().getCompanyDescription().length() > 0) {
            businessDescription.setText(currentItem.getExtraInfo().getCompanyDescription());
        } else {
            LinearLayout ll = (LinearLayout) findViewById(R.id.business_description_layout);
            ll.setVisibility(View.GONE);
        }

        if (currentItem.getExtraInfo().getProductDescription() != null && currentItem.getExtraInfo().getProductDescription().length() > 0) {
            productDescription.setText(currentItem.getExtraInfo().getProductDescription());
        } else {
            LinearLayout ll = (LinearLayout) findViewById(R.id.product_description_layout);
            ll.setVisibility(View.GONE);
        }

        // The text is the label, a space, then the non-empty keywords joined by ", ". start marks
        // where the keywords begin, so the first one gets no separator. For ["a", "", "b"] the
        // text ends "a, b". If every keyword is empty, only the label and the space remain.
        if (currentItem.getExtraInfo().getKeywords() != null && currentItem.getExtraInfo().getKeywords().size() > 0) {
            StringBuilder keywordsText = new StringBuilder();
            keywordsText.append(getString(R.string.keywords_label));
            keywordsText.append(" ");
            int start = keywordsText.length();
            for (int i = 0; i < currentItem.getExtraInfo().getKeywords().size(); i++) {
                String keyword = currentItem.getExtraInfo().getKeywords().get(i);
                if (keyword != null && keyword.length() > 0) {
                    if (keywordsText.length() > start) {
                        keywordsText.append(", ");
                    }
                    keywordsText.append(keyword);
                }
            }
            productKeywords.setText(keywordsText.toString());
        } else {
            productKeywords.setVisibility(View.GONE);

        }

        if (currentItem.getExtraInfo().getServiceRegions() != null && currentItem.getExtraInfo().getServiceRegions().length() > 0) {
            locations.setText(currentItem.getExtraInfo().getServiceRegions());
        } else {

            LinearLayout ll = (LinearLayout) findViewById(R.id.locations_layout);
            ll.setVisibility(View.GONE);
        }

        // Missing or empty hours hide the whole time row.
        if (currentItem.getExtraInfo().getWorkinhHours() != null && currentItem.getExtraInfo().getWorkinhHours().length() > 0) {
            time.setText(currentItem.getExtraInfo().getWorkinhHours());
        } else {
            LinearLayout ll = (LinearLayout) findViewById(R.id.time_layout);
            ll.setVisibility(View.GONE);
        }

        // The share text is built on click from the current item, and a system chooser is shown.
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                // Listing types 1, 2 and 3 choose details, advdetails or spdetails. Any other
                // value keeps the "details" set here.
                String pageType = "details";
                switch (currentItem.getBasicInfo().getListingType()) {
                    case 1: {
                        pageType = "details";
                        break;
                    }
                    case 2: {
                        pageType = "advdetails";
                        break;
                    }
                    case 3: {
                        pageType = "spdetails";
                        break;
                    }
                }
                String urid = DetailScreenActivity.this.itemURID;
                String shareUrl = generateShareUrl(urid, pageType);

                // Lines in order: intro, blank line, name, first category, address, first phone,
                // first email, blank line, URL, blank line, outro. Missing fields become empty
                // lines, so the layout of the text stays the same.
                shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        getString(R.string.share_intro)
                                + "\n\n"
                                + (currentItem.getBasicInfo().getCompanyName() != null ? currentItem
                                .getBasicInfo().getCompanyName() : "")
                                + "\n"
                                + (currentItem.getBasicInfo().getCategoriesList() != null && (currentItem.getBasicInfo().getCategoriesList().size() > 0) ? currentItem
                                .getBasicInfo().getCategoriesList().get(0) : "")
                                + "\n"
                                + (currentItem.getBasicInfo().getAddress() != null ? currentItem
                                .getBasicInfo().getAddress() : "")
                                + "\n"
                                + (currentItem.getBasicInfo().getPhoneList() != null && (currentItem.getBasicInfo().getPhoneList().size() > 0) ? currentItem
                                .getBasicInfo().getPhoneList().get(0) : "")
                                + "\n"
                                + (currentItem.getBasicInfo().getEmailList() != null && (currentItem.getBasicInfo().getEmailList().size() > 0) ? currentItem
                                .getBasicInfo().getEmailList().get(0) : "")
                                + "\n\n" + shareUrl + "\n\n" + getString(R.string.share_outro)); // extra text
                // The subject is the company name, which may be null.
                shareIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        currentItem.getBasicInfo().getCompanyName() // subject
                );

                DetailScreenActivity.this.startActivity(Intent.createChooser(
                        shareIntent, "Share"));


            }
        });

        // Without both coordinates, the navigate and map icons and labels switch to their disabled
        // look. Their handlers are still attached below, but they do nothing in this case.
        if (currentItem.getBasicInfo().getGisLat() == null || currentItem.getBasicInfo().getGisLon() == null || currentItem.getBasicInfo().getGisLat().length() <= 0 || currentItem.getBasicInfo().getGisLon().length() <= 0) {

            ImageView navigateImage = (ImageView) findViewById(R.id.navigate_image);
            TextView navigateText = (TextView) findViewById(R.id.navigate_text);
            ImageView mapImage = (ImageView) findViewById(R.id.map_image);
            TextView mapText = (TextView) findViewById(R.id.map_text);

            navigateImage.setImageResource(R.drawable.navigate_no_padding_disabled);
            navigateText.setTextColor(getResources().getColor(R.color.navigate_inactive));
            mapImage.setImageResource(R.drawable.map_no_padding_disabled);
            mapText.setTextColor(getResources().getColor(R.color.navigate_inactive));

        }


        // Looks up the same view as the field bound in onCreate.
        callLayout = (LinearLayout) findViewById(R.id.callLayout);
        callLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs the call with a null handler, then opens the dialer with the first
                // landline.
                SyrozaApi.callRequest(null, itemType, itemURID);
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + currentItem.getBasicInfo().getPhoneList().get(0)));
                DetailScreenActivity.this.startActivity(callIntent);

            }
        });

        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a cached location and coordinates, a maps URL is opened that runs from
                // saddr (the device) to daddr (the listing). Only launches are logged with
                // logRouting.
                if (Cache.getLocation() != null && currentItem.getBasicInfo().getGisLat() != null && currentItem.getBasicInfo().getGisLon() != null && currentItem.getBasicInfo().getGisLat().length() > 0 && currentItem.getBasicInfo().getGisLon().length() > 0) {

                    SyrozaApi.logRouting(null, itemType, itemURID);
                    Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?saddr=" + Cache.getLocation().getLatitude() + "," + Cache.getLocation().getLongitude() + "&daddr=" + currentItem.getBasicInfo().getGisLat() + "," + currentItem.getBasicInfo().getGisLon());
                    Log.d(TAG, "URI: " + gmmIntentUri);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    startActivity(mapIntent);
                } else if (currentItem.getBasicInfo().getGisLat() != null && currentItem.getBasicInfo().getGisLon() != null && currentItem.getBasicInfo().getGisLat().length() > 0 && currentItem.getBasicInfo().getGisLon().length() > 0) {
                    SyrozaApi.logRouting(null, itemType, itemURID);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("geo:0,0?q=" + currentItem.getBasicInfo().getGisLat() + "," + currentItem.getBasicInfo().getGisLon()));
                    startActivity(intent);
                }
            }
        });

        // Favorites are keyed by URID, type and locale, with "el" as the default locale. The same
        // listing saved under another locale is a separate entry.
        SharedPreferences settingsPrefs = getSharedPreferences("SETTINGS_SHARED_PREFERENCES", MODE_PRIVATE);
        final String locale = settingsPrefs.getString(getString(R.string.locale), "el");

        isFavorite = Cache.getDBClient(this).isFavorite(itemURID, itemType, locale);
        if (isFavorite) {
            favoriteImage.setImageResource(R.drawable.ic_fav_selected);
        } else {
            favoriteImage.setImageResource(R.drawable.ic_fav);
        }
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the stored state again so the icon and the write follow the database even
                // if the row changed elsewhere since the screen loaded.
                isFavorite = Cache.getDBClient(DetailScreenActivity.this).isFavorite(itemURID, itemType, locale);
                if (isFavorite) {
                    favoriteImage.setImageResource(R.drawable.ic_fav);
                    Cache.getDBClient(DetailScreenActivity.this).deleteFavorite(itemURID, itemType, locale);

                } else {
                    favoriteImage.setImageResource(R.drawable.ic_fav_selected);
                    Log.d(TAG, "INSERTING " + currentItem.getBasicInfo().getCompanyName() + " of type " + itemType);
                    // Stores the whole current item, including the profession and the logo photo
                    // that onSuccess may have added.
                    Cache.getDBClient(DetailScreenActivity.this).insertFavorite(currentItem, itemURID, itemType, locale);
                }
            }
        });

        mapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The map opens only when both coordinates are non-empty. The item and the type
                // travel as extras.
                if (currentItem.getBasicInfo().getGisLon() != null && currentItem.getBasicInfo().getGisLat() != null && currentItem.getBasicInfo().getGisLon().length() > 0 && currentItem.getBasicInfo().getGisLat().length() > 0) {

                    SyrozaApi.logMap(null, itemType, itemURID);
                    Intent mapIntent = new Intent(DetailScreenActivity.this, MapActivity.class);
                    mapIntent.putExtra("item", currentItem);
                    mapIntent.putExtra("type", itemType);
                    DetailScreenActivity.this.startActivity(mapIntent);
                }
            }
        });

        ArrayList<String> customFiltersValues = currentItem.getBasicInfo().getCustom_Filters_Values();

        // Each non-empty value becomes an inflated chip. Null and empty values are skipped before
        // the layout step.
        if (customFiltersValues != null && customFiltersValues.size() > 0) {

            ArrayList<View> customFiltersViews = new ArrayList<>();
            for (int i = 0; i < customFiltersValues.size(); i++) {
                if (customFiltersValues.get(i) != null && customFiltersValues.get(i).length() > 0) {
                    // Inflating with no parent drops the root's XML layout params. populateText
                    // gives each chip its own params anyway.
                    TextView textView = (TextView) getLayoutInflater().inflate(R.layout.custom_filter_text_view, null);
                    textView.setBackgroundResource(R.drawable.custom_filter_style);
                    int leftMargin = (int) (8 * getResources().getDisplayMetrics().density + 0.5f); // in pixels

                    // The max width is the screen width minus twice the 8dp margin, so one chip
                    // never exceeds a full row.
                    textView.setMaxWidth(Util.getScreenWidth(this) - leftMargin * 2);
                    textView.setText(customFiltersValues.get(i));
                    customFiltersViews.add(textView);
                }
            }
            populateText(customFilterContainer, customFiltersViews, this);
        }


        // The has* helpers dereference the links object without a check. hasSocialMedia returns
        // false first when that object is null, so it must stay the guard for the block below.
        if (hasSocialMedia(currentItem)) {
            socialMediaLayout.setVisibility(View.VISIBLE);

            if (hasFacebook(currentItem)) {
                facebook.setVisibility(View.VISIBLE);
                facebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = currentItem.getBasicInfo().getSocialMediaLinks().getFacebook();
                        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        DetailScreenActivity.this.startActivity(i);
                    }
                });
            } else {
                facebook.setVisibility(View.GONE);
            }
            if (hasTwitter(currentItem)) {
                twitter.setVisibility(View.VISIBLE);
                twitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = currentItem.getBasicInfo().getSocialMediaLinks().getTwitter();
                        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        DetailScreenActivity.this.startActivity(i);
                    }
                });
            } else {
                twitter.setVisibility(View.GONE);
            }
            if (hasGooglePlus(currentItem)) {
                googlePlus.setVisibility(View.VISIBLE);
                googlePlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = currentItem.getBasicInfo().getSocialMediaLinks().getGooglePlus();
                        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        DetailScreenActivity.this.startActivity(i);
                    }
                });
            } else {
                googlePlus.setVisibility(View.GONE);
            }
            if (hasLinkedIn(currentItem)) {
                linkedIn.setVisibility(View.VISIBLE);
                linkedIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = currentItem.getBasicInfo().getSocialMediaLinks().getLinkedIn();
                        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        DetailScreenActivity.this.startActivity(i);
                    }
                });
            } else {
                linkedIn.setVisibility(View.GONE);
            }

            if (hasPinterest(currentItem)) {
                pinterest.setVisibility(View.VISIBLE);
                pinterest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = currentItem.getBasicInfo().getSocialMediaLinks().getPinterest();
                        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        DetailScreenActivity.this.startActivity(i);
                    }
                });
            } else {
                pinterest.setVisibility(View.GONE);
            }

            if (hasInstagram(currentItem)) {
                instagram.setVisibility(View.VISIBLE);
                instagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = currentItem.getBasicInfo().getSocialMediaLinks().getInstagram();
                        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        DetailScreenActivity.this.startActivity(i);
                    }
                });
            } else {
                instagram.setVisibility(View.GONE);
            }
            if (hasYoutube(currentItem)) {
                youtube.setVisibility(View.VISIBLE);
                youtube.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = currentItem.getBasicInfo().getSocialMediaLinks().getYoutube();
                        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        DetailScreenActivity.this.startActivity(i);
                    }
                });
            } else {
                youtube.setVisibility(View.GONE);
            }

            if (hasIOSApp(currentItem)) {
                iOSApp.setVisibility(View.VISIBLE);
                iOSApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = currentItem.getBasicInfo().getSocialMediaLinks().getIOSAppStore();
                        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        DetailScreenActivity.this.startActivity(i);
                    }
                });
            } else {
                iOSApp.setVisibility(View.GONE);
            }

            if (hasGooglePlay(currentItem)) {
                googlePlay.setVisibility(View.VISIBLE);
                googlePlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = currentItem.getBasicInfo().getSocialMediaLinks().getGooglePlayStore();
                        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        DetailScreenActivity.this.startActivity(i);
                    }
                });
            } else {
                googlePlay.setVisibility(View.GONE);
            }
        } else {
            socialMediaLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true only when the links object exists and at least one of the nine links is
     * non-empty.
     */
    private boolean hasSocialMedia(DetailsItem item) {
        boolean retVal = true;
        boolean hasSocialMediaLinks = item.getBasicInfo().getSocialMediaLinks() != null ? true : false;
        // This return comes before the helper calls because each helper requires a non-null links
        // object.
        if (!hasSocialMediaLinks) return false;
        boolean facebook = hasFacebook(item);
        boolean twitter = hasTwitter(item);
        boolean googlePlus = hasGooglePlus(item);
        boolean linkedIn = hasLinkedIn(item);
        boolean pinterest = hasPinterest(item);
        boolean instagram = hasInstagram(item);
        boolean youtube = hasYoutube(item);
        boolean iOSApp = hasIOSApp(item);
        boolean googlePlay = hasGooglePlay(item);
        retVal = hasSocialMediaLinks && (facebook || twitter || googlePlus || linkedIn || pinterest
                || instagram || youtube || iOSApp || googlePlay) ? true : false;
        return retVal;
    }

    /**
     * True only for a non-null, non-empty link. The caller must ensure the links object is
     * non-null, as hasSocialMedia does. The eight helpers below follow the same pattern for their
     * own links.
     */
    private boolean hasYoutube(DetailsItem item) {
        return item.getBasicInfo().getSocialMediaLinks().getYoutube() != null && item.getBasicInfo().getSocialMediaLinks().getYoutube().length() > 0 ? true : false;
    }

    private boolean hasInstagram(DetailsItem item) {
        return item.getBasicInfo().getSocialMediaLinks().getInstagram() != null && item.getBasicInfo().getSocialMediaLinks().getInstagram().length() > 0 ? true : false;
    }

    private boolean hasPinterest(DetailsItem item) {
        return item.getBasicInfo().getSocialMediaLinks().getPinterest() != null && item.getBasicInfo().getSocialMediaLinks().getPinterest().length() > 0 ? true : false;
    }

    private boolean hasLinkedIn(DetailsItem item) {
        return item.getBasicInfo().getSocialMediaLinks().getLinkedIn() != null && item.getBasicInfo().getSocialMediaLinks().getLinkedIn().length() > 0 ? true : false;
    }

    private boolean hasGooglePlus(DetailsItem item) {
        return item.getBasicInfo().getSocialMediaLinks().getGooglePlus() != null && item.getBasicInfo().getSocialMediaLinks().getGooglePlus().length() > 0 ? true : false;
    }

    private boolean hasFacebook(DetailsItem item) {
        return item.getBasicInfo().getSocialMediaLinks().getFacebook() != null && item.getBasicInfo().getSocialMediaLinks().getFacebook().length() > 0 ? true : false;
    }

    private boolean hasTwitter(DetailsItem item) {
        return item.getBasicInfo().getSocialMediaLinks().getTwitter() != null && item.getBasicInfo().getSocialMediaLinks().getTwitter().length() > 0 ? true : false;
    }

    private boolean hasIOSApp(DetailsItem item) {
        return item.getBasicInfo().getSocialMediaLinks().getIOSAppStore() != null && item.getBasicInfo().getSocialMediaLinks().getIOSAppStore().length() > 0 ? true : false;
    }

    /**
     * App-store link check. Like the others, it requires a non-null links object.
     */
    private boolean hasGooglePlay(DetailsItem item) {
        return item.getBasicInfo().getSocialMediaLinks().getGooglePlayStore() != null && item.getBasicInfo().getSocialMediaLinks().getGooglePlayStore().length() > 0 ? true : false;

    }

    /**
     * Joins the base URL resource, pageType and urid with slashes: for type 2, base +
     * "/advdetails/" + urid. A null urid is concatenated as the text "null".
     */
    private String generateShareUrl(String urid, String pageType) {
        String retVal = getString(R.string.share_base_url_item);
        retVal += "/";
        retVal += pageType;
        retVal += "/";
        retVal += urid;
        return retVal;
    }

    /**
     * Adapter for the thumbnail strip. It holds the item's photo list itself, so the logo that
     * onSuccess inserted is part of the strip.
     */
    public class ImageListAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        private List<Photo> itemsPhotos;
        private boolean isPicture;

        public ImageListAdapter(List<Photo> itemsPhotos, Context context,
                                boolean isPicture) {
            this.itemsPhotos = itemsPhotos;
            this.isPicture = isPicture;

        }

        @Override
        public int getItemCount() {
            // The list must be non-null. onSuccess creates the adapter only for a non-empty list.
            return itemsPhotos.size();
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
            // The last thumbnail copies its left margin to the right, so the strip ends with the
            // same gap; a holder rebound to another position gets its layout's 0 back.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
            layoutParams.rightMargin = position == (getItemCount() - 1) ? layoutParams.leftMargin : 0;

            String url = itemsPhotos.get(position).getFileName();
            // Uses the same prefix rule as the sponsor logos: a relative file name gets the logo
            // base, and "http" URLs and null pass through.
            if (url != null && !url.startsWith("http")) {
                url = "https://www.syroza.gr/logos/" + url;
            }

            Glide
                    .with(DetailScreenActivity.this)
                    .load(url)
                    .error(R.drawable.no_image)
                    .into(holder.image);

            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The viewer receives every photo's raw file name, as stored and without the
                    // base prefix used for the thumbnail, plus the tapped position.
                    ArrayList<String> filenames = new ArrayList<>();
                    for (Photo curr : itemsPhotos) {
                        filenames.add(curr.getFileName());
                    }
                    Intent intent = new Intent(DetailScreenActivity.this, ImageActivity.class);
                    intent.putStringArrayListExtra("imageLinks", filenames);
                    intent.putExtra("position", position);
                    // Types other than FREELISTING, whose match ignores case, also send the
                    // "advertiser" flag.
                    if (!itemType.equalsIgnoreCase("FREELISTING")) {
                        intent.putExtra("advertiser", true);
                    }

                    DetailScreenActivity.this.startActivity(intent);
                }
            });
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(
                ViewGroup parent,
                int viewType
        ) {
            // Inflating against the parent without attaching gives the item the parent's layout
            // params type. RecyclerView then adds the view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_gallery_item, parent, false);
            return new RecyclerViewHolder(v);
        }
    }

    /**
     * Looks up the thumbnail view once when the holder is created, so binding does no repeated
     * lookups.
     */
    public static final class RecyclerViewHolder
            extends RecyclerView.ViewHolder {
        public ImageView image;

        public RecyclerViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.thumbnail_in_recycler);
        }
    }

    @Override
    public void onFail(String message) {
        progressView.setVisibility(View.GONE);
        super.showFailDialog(message);
    }

    @Override
    public void onCancel() {
    }

}
