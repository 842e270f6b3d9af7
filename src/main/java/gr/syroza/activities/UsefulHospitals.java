/*
 * Shows the hospital duty list for one city, filtered by a clinic and a day that the user picks
 * from two drop-down popups. onCreate takes the clinic list and city id from the intent extras,
 * picks the first clinic and today's date, and sends the first request. Each pick from a popup
 * updates the shared cityId, clinicId and datetime fields and sends a new request carrying all
 * three. The activity is itself the request Handler: onSuccess stores the items and sponsor, fills
 * a sponsor banner suited to the screen density and replaces the list adapter, while onFail hides
 * the loading overlay and shows an error dialog.
 */
package gr.syroza.activities;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import gr.syroza.R;
import gr.syroza.models.Container;
import gr.syroza.models.Sponsor;
import gr.syroza.models.useful.HospitalDutiesItem;
import gr.syroza.models.useful.HourRangesClinic;
import gr.syroza.models.useful.ItemCity;
import gr.syroza.utils.Constants;
import gr.syroza.utils.DropDownAdapter;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.utils.Util;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class UsefulHospitals extends BaseActivity implements Handler<HospitalDutiesItem> {

    /**
     * Items from the latest answer as returned, which may be null; onSuccess hands the adapter a
     * copy or an empty list.
     */
    private List<HospitalDutiesItem> items;
    /**
     * Clinic choices from the "clinics" extra. Their order matches the rows of the clinics popup,
     * so a popup position indexes straight into this list.
     */
    private ArrayList<ItemCity> clinics;
    /**
     * Overlay shown while a request is running and hidden again in onSuccess or onFail.
     */
    private FrameLayout blackscreen;
    private CircularProgressView progressView;

    private ListView resultList;
    private ResultListAdapter adapter;

    private LinearLayout timeButton;
    private TextView timeText;
    private ListPopupWindow timeWindow;

    private RelativeLayout clinicsButton;
    private TextView clinicsText;
    private ListPopupWindow clinicsWindow;

    // data
    String cityId;
    /**
     * Request parameters are kept as strings. onCreate fills them first, and the popups change
     * them later.
     */
    String clinicId;
    /**
     * Day sent with every request. onCreate sets it to today's date as dd/MM/yyyy, and the time
     * popup replaces it with a date or with the text "null".
     */
    private String datetime;


    /**
     * Sponsor of the latest answer. It is replaced on each answer, and null hides the banner.
     */
    private Sponsor sponsor;
    
    /**
     * Builds the three-row day picker, 170dp wide, anchored to timeButton. The row labels carry
     * today's and tomorrow's dates as of when the popup is built, not when it is opened.
     */
    private void initializeTimePopupWindow() {

        timeWindow = new ListPopupWindow(this);
        timeWindow.setWidth((int) Util.convertDpToPixel(170, this));
        timeWindow.setModal(true);
        timeWindow.setAnchorView(timeButton);

        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        GregorianCalendar tomorrow = new GregorianCalendar();
        tomorrow.setTime(today);
        // Adding one DATE rolls the month and year as needed, so the last day of a month gives the
        // first day of the next.
        tomorrow.add(GregorianCalendar.DATE, 1);

        // Row order is Now, Today, Tomorrow, and the positions 0 to 2 in the listener below depend
        // on this order.
        DropDownAdapter adapter = new DropDownAdapter(this, android.R.layout.simple_list_item_1, new String[]{getString(R.string.time_now_label),
                getString(R.string.time_today_label) + " " + DateFormat.format("dd/MM/yyyy", new Date()).toString(),
                getString(R.string.time_tomorrow_label) + " " + format.format(tomorrow.getTime())});
        timeWindow.setAdapter(adapter);

        timeWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each case stores datetime before it sends the request, so a later clinic pick
                // reuses the same day. The button text shows only the label, without the date.
                switch (position) {
                    case 0:
                        // Position 0 sends the literal text "null" as the date, and a later clinic
                        // pick sends it again.
                        datetime = "null";
                        SyrozaApi.getUsefulHospitalDuties(UsefulHospitals.this, cityId, clinicId, datetime);
                        timeText.setText(getString(R.string.time_now_label));
                        break;
                    case 1:
                        // Same format as the default set in onCreate, so picking Today sends
                        // exactly what the first request sent.
                        datetime = DateFormat.format("dd/MM/yyyy", new Date()).toString();
                        SyrozaApi.getUsefulHospitalDuties(UsefulHospitals.this, cityId, clinicId, datetime);
                        timeText.setText(getString(R.string.time_today_label));
                        break;
                    case 2:
                        // Tomorrow is computed again at click time, so the date sent can differ
                        // from the row label if the popup was built on an earlier day.
                        Date today = new Date();
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                        GregorianCalendar tomorrow = new GregorianCalendar();
                        tomorrow.setTime(today);
                        tomorrow.add(GregorianCalendar.DATE, 1);
                        datetime = format.format(tomorrow.getTime());
                        SyrozaApi.getUsefulHospitalDuties(UsefulHospitals.this, cityId, clinicId, datetime);
                        timeText.setText(getString(R.string.time_tomorrow_label));
                        break;
                }

                // The overlay and spinner go up after the request is sent. onSuccess or onFail
                // takes them down.
                blackscreen.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                timeWindow.dismiss();
            }

        });

    }

    /**
     * Maps each clinic to its description in the same order, so a row's position in the popup
     * equals its index in clinics.
     */
    private List<String> clinicsToStrings() {
        List<String> clinicsString = new ArrayList<>();
        for (ItemCity clinic : clinics) {
            clinicsString.add(clinic.getDescription());
        }
        return clinicsString;
    }

    /**
     * Builds the clinic picker anchored to clinicsButton. Unlike the time popup, no width is set
     * here.
     */
    private void initializeClinicsPopupWindow() {

        clinicsWindow = new ListPopupWindow(this);
        clinicsWindow.setModal(true);
        clinicsWindow.setAnchorView(clinicsButton);

        DropDownAdapter adapter = new DropDownAdapter(this, android.R.layout.simple_list_item_1, clinicsToStrings());
        clinicsWindow.setAdapter(adapter);

        clinicsWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The id becomes a string by concatenation. cityId and datetime keep their current
                // values, so a day picked earlier still applies to the new clinic.
                clinicId = "" + clinics.get(position).getId();
                SyrozaApi.getUsefulHospitalDuties(UsefulHospitals.this, cityId, clinicId, datetime);
                clinicsText.setText(clinics.get(position).getDescription());
                blackscreen.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                clinicsWindow.dismiss();
            }

        });

    }

    /**
     * Slides the sponsor banner and logo up by 120dp over one second. After that, the list gets a
     * 120dp bottom margin so its last rows are not covered. Every answer slides them to the same
     * place, 120dp above their own.
     */
    private void slideNewSponsorUp() {

        float distance = Util.convertDpToPixel(120, this);

        final ViewGroup advertiserLayout = (ViewGroup) findViewById(R.id.advertiserLayout);
        final ImageView logo = (ImageView) findViewById(R.id.logo);

        // translationY sets an absolute offset rather than adding to it. setListener replaces any
        // listener left on this view's animator, so each slide ends with a single margin update.
        advertiserLayout.animate()
                .translationY(-distance)
                .setDuration(1000)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The margin is skipped when the activity is finishing, because the
                        // one-second animation can end after the user has left the screen.
                        if(UsefulHospitals.this != null && !UsefulHospitals.this.isFinishing()) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) resultList.getLayoutParams();
                            params.bottomMargin = (int) Util.convertDpToPixel(120, UsefulHospitals.this);
                            resultList.setLayoutParams(params);
                            resultList.invalidate();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

        // The logo moves the same distance over the same time, so it stays lined up with the
        // banner. It needs no listener because the margin is set once, above.
        logo.animate()
                .translationY(-distance)
                .setDuration(1000);

    }

    /**
     * The same one-second 120dp slide for the old banner, but only the layout moves here, since
     * oldLogo is not animated. Afterwards the list's bottom margin becomes 75dp instead of 120dp.
     */
    private void slideOldSponsorUp() {

        float distance = Util.convertDpToPixel(120, this);

        final ViewGroup advertiserLayout = (ViewGroup) findViewById(R.id.oldAdvertiserLayout);

        advertiserLayout.animate()
                .translationY(-distance)
                .setDuration(1000)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(UsefulHospitals.this != null && !UsefulHospitals.this.isFinishing()) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) resultList.getLayoutParams();
                            params.bottomMargin = (int) Util.convertDpToPixel(75, UsefulHospitals.this);
                            resultList.setLayoutParams(params);
                            resultList.invalidate();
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
     * Fills the banner views from sponsor, wires the call and detail actions, then slides the
     * banner up. With no sponsor, the banner and logo are hidden and the list margin is left as it
     * was.
     */
    private void initializeNewSponsor() {

        final ViewGroup advertiserLayout = (ViewGroup) findViewById(R.id.advertiserLayout);
        final ImageView logo = (ImageView) findViewById(R.id.logo);

        if(sponsor != null) {

            advertiserLayout.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);

            TextView companyName = (TextView) findViewById(R.id.companyName);
            TextView companyDescription = (TextView) findViewById(R.id.companyDescription);
            ImageView callButton = (ImageView) findViewById(R.id.callButton);

            companyName.setText(sponsor.getCompanyName());
            companyDescription.setText(sponsor.getCompanyDescr());

            // Glide loads the logo from the sponsor's path into the logo view.
            Glide.with(this).load(sponsor.getLogoPath()).into(logo);

            // The number is captured in a final local, so the call button dials the sponsor from
            // this answer even if a later answer replaces the sponsor field.
            final String phone = sponsor.getPhone();
            Log.d("UsefulPharmaciesList", "phone: " + phone);

            callButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // ACTION_DIAL opens the dialer with the number filled in. It does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                }

            });

            advertiserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the detail screen for the sponsor. The sponsor field is read at click
                    // time, so the id comes from the latest answer.
                    Intent intent = new Intent(UsefulHospitals.this, DetailScreenActivity.class);
                    intent.putExtra("URID", sponsor.getId());
                    intent.putExtra("type", Constants.ItemType.SPONSOR.getType());
                    startActivity(intent);

                }
            });

            // Runs on every answer that has a sponsor. The absolute translation keeps the banner
            // at the same height each time.
            slideNewSponsorUp();

        } else {

            advertiserLayout.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);

        }

    }

    /**
     * Banner setup for below-medium density screens, using the old* views. Without a sponsor the
     * layout and oldLogo are hidden.
     */
    private void initializeOldSponsor() {

        // Same steps as initializeNewSponsor, but on the old* view ids, and it ends with
        // slideOldSponsorUp.
        final ViewGroup advertiserLayout = (ViewGroup) findViewById(R.id.oldAdvertiserLayout);
        final ImageView logo = (ImageView) findViewById(R.id.oldLogo);

        if(sponsor != null) {

            advertiserLayout.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);

            TextView companyName = (TextView) findViewById(R.id.oldCompanyName);
            TextView companyDescription = (TextView) findViewById(R.id.oldCompanyDescription);
            ImageView callButton = (ImageView) findViewById(R.id.oldCallButton);

            companyName.setText(sponsor.getCompanyName());
            companyDescription.setText(sponsor.getCompanyDescr());

            Glide.with(this).load(sponsor.getLogoPath()).into(logo);

            final String phone = sponsor.getPhone();
            Log.d("UsefulPharmaciesList", "phone: " + phone);

            callButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                }

            });

            advertiserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(UsefulHospitals.this, DetailScreenActivity.class);
                    intent.putExtra("URID", sponsor.getId());
                    intent.putExtra("type", Constants.ItemType.SPONSOR.getType());
                    startActivity(intent);

                }
            });

            // The old banner uses its own slide, which leaves a 75dp list margin.
            slideOldSponsorUp();

        } else {

            advertiserLayout.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);

        }

    }

    /**
     * Order matters here. Views are looked up and the extras read before the popups are built,
     * because the clinics popup needs clinics and both popups anchor to their buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_hospitals_activity);

        super.sendScreenView(getString(R.string.ga_useful_hospitals_screen_name));
        super.sendPageView(getString(R.string.ened_useful_hospitals_screen_name));

        blackscreen = (FrameLayout) findViewById(R.id.blackscreen);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);

        resultList = (ListView) findViewById(R.id.resultList);

        timeButton = (LinearLayout) findViewById(R.id.time_button);
        timeText = (TextView) findViewById(R.id.time_text);

        clinicsButton = (RelativeLayout) findViewById(R.id.clinics_button);
        clinicsText = (TextView) findViewById(R.id.clinics_text);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            clinics = (ArrayList<ItemCity>) bundle.getSerializable("clinics");
            // Bundle.getInt returns 0 when the key is missing, giving "0", which later selects the
            // generic source label in the footer.
            cityId = "" + bundle.getInt("cityId");
            // The first clinic is the default, which matches the text set on clinicsText below.
            clinicId = "" + clinics.get(0).getId();
            // Today as dd/MM/yyyy, the same value the time popup's Today row sends. timeText shows
            // the Today label to match.
            datetime = DateFormat.format("dd/MM/yyyy", new Date()).toString();

        }

        initializeTimePopupWindow();
        timeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The popups are built in onCreate, so they are normally non-null. The else branch
                // only builds the popup without showing it, so a second tap opens it.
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

        initializeClinicsPopupWindow();
        clinicsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (clinicsWindow != null) {

                    if (clinicsWindow.isShowing()) {

                        clinicsWindow.dismiss();

                    } else {

                        clinicsWindow.show();

                    }

                } else {

                    initializeClinicsPopupWindow();

                }

            }

        });

        timeText.setText(getString(R.string.time_today_label));
        clinicsText.setText(clinics.get(0).getDescription());

        // First request. The answer comes back through onSuccess, onFail or onCancel, since this
        // activity is the Handler.
        SyrozaApi.getUsefulHospitalDuties(this, cityId, clinicId, datetime);
        // Only blackscreen is made visible here, unlike the popup picks, which also show
        // progressView.
        blackscreen.setVisibility(View.VISIBLE);

    }

    /**
     * An empty or null item list shows a no-results dialog, unless the activity is finishing.
     * Processing still continues, so the sponsor banner and the source footer are updated anyway.
     */
    @Override
    public void onSuccess(Container<HospitalDutiesItem> container) {

        if ((container.getItems() == null || container.getItems().size() == 0) && !isFinishing()) {

            SimpleDialog dialog = new SimpleDialog();
            dialog.setMessage(getString(R.string.no_results_found_label));
            dialog.show(getFragmentManager(), "no_results_found");

        }

        items = container.getItems();
        sponsor = container.getSponsor();

        // Screen density decides which banner set is filled. The other set is not touched.
        if (Util.isBelowMediumDensity(this))
            initializeOldSponsor();
        else
            initializeNewSponsor();

        // The items are copied into a new ArrayList, and null gives an empty list, so the adapter
        // then shows only the source footer row.
        adapter = new ResultListAdapter(this, items != null ? new ArrayList<>(items) : new ArrayList<HospitalDutiesItem>());
        resultList.setAdapter(adapter);

        blackscreen.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);

    }

    /**
     * Hides both loading views before showing the error dialog, leaving the previous list and
     * banner as they were.
     */
    @Override
    public void onFail(String error) {

        progressView.setVisibility(View.GONE);
        blackscreen.setVisibility(View.GONE);
        super.showFailDialog(error);

    }

    @Override
    public void onCancel() {

    }

    /**
     * Inner class, so rows can read cityId, the shared preferences and startActivity from the
     * activity. Its rows are the hospitals followed by one source footer.
     */
    public class ResultListAdapter extends BaseAdapter {

        private final String TAG = ResultListAdapter.class.getSimpleName();

        protected ArrayList<HospitalDutiesItem> items;
        LayoutInflater inflater;
        Context context;

        public ResultListAdapter(Context ctx, ArrayList<HospitalDutiesItem> values) {

            items = values;
            inflater = LayoutInflater.from(ctx);
            context = ctx;

        }

        @Override
        public int getCount() {

            // One extra row for the footer. For example, 3 items give a count of 4: positions 0 to
            // 2 are hospitals and position 3 is the footer.
            return items.size() + 1;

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

            // Footer check. With an empty list the count is 1 and position 0 is the footer, so the
            // hospital branch below is never reached.
            if (position == getCount() - 1) {

                View v = inflater.inflate(R.layout.hospital_source_item_row, parent, false);
                TextView source = (TextView) v.findViewById(R.id.hospital_source);
                // cityId is compared as a string. "1", "2" and "11" have their own source labels,
                // and any other value, including "0" from a missing extra, gets the generic label.
                if (cityId.equals("1"))
                    source.setText(getString(R.string.useful_hospitals_source_label_athens));
                else if (cityId.equals("2"))
                    source.setText(getString(R.string.useful_hospitals_source_label_thessaloniki));
                else if (cityId.equals("11"))
                    source.setText(getString(R.string.useful_hospitals_source_label_patra));
                else
                    source.setText(getString(R.string.useful_hospitals_source_label_other));

                return v;

            }

            HospitalDutiesItem item = items.get(position);
            // Each call inflates a fresh row rather than reusing convertView, so hour-range views
            // are never appended twice to a recycled row.
            View v = inflater.inflate(R.layout.hospital_item_row, parent, false);

            // The divider is shown only above the first hospital row.
            if (position == 0)
                v.findViewById(R.id.divider).setVisibility(View.VISIBLE);

            TextView companyDescription = (TextView) v.findViewById(R.id.companyDescription);
            TextView address = (TextView) v.findViewById(R.id.address);
            TextView phone = (TextView) v.findViewById(R.id.phone);
            LinearLayout callLayout = (LinearLayout) v.findViewById(R.id.callLayout);

            companyDescription.setText(item.getDescription());

            // The locale preference is read for every row, defaulting to "el". "el" selects the
            // region's getDescription, and any other value selects getEnglishDescription.
            SharedPreferences prefs = getSharedPreferences("SETTINGS_SHARED_PREFERENCES", MODE_PRIVATE);
            String lang = prefs.getString(getString(R.string.locale), "el");

            if (lang != null && lang.equals("el")) {

                address.setText(item.getAddress() + ", " + item.getRegion().getDescription());

            } else {

                address.setText(item.getAddress() + ", " + item.getRegion().getEnglishDescription());

            }

            LinearLayout hourRangesLayout = (LinearLayout) v.findViewById(R.id.hourRangesLayout);
            // Adds one hour_range_item_view per HourRangesClinic, in list order, under the
            // hospital.
            for (HourRangesClinic hrc : item.getHourRangesClinics()) {

                View hrcView = getLayoutInflater().inflate(R.layout.hour_range_item_view, null);
                TextView hourRange = (TextView) hrcView.findViewById(R.id.time);
                TextView hourRangeClinics = (TextView) hrcView.findViewById(R.id.clinics);
                hourRange.setText(hrc.getHourRange());
                hourRangeClinics.setText(hrc.getClinics());
                hourRangesLayout.addView(hrcView);

            }

            // The phone field can hold several numbers separated by "/", and only the first is
            // shown and dialed. For example, "111/222" shows and dials 111, and a value without a
            // slash is used whole.
            final String[] phoneNumbers = item.getPhone().split("/");
            phone.setText(phoneNumbers[0]);

            // The null check lets row layouts without a callLayout still show the number, just
            // without a dial action.
            if (callLayout != null) {

                callLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phoneNumbers[0]));
                        startActivity(intent);
                    }

                });

            }

            return v;

        }

    }

}
