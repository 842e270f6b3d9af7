/*
 * Shows a list of pharmacies, topped by an optional sponsor banner, with both passed in through
 * the fragment arguments. newInstance packs the list and sponsor into a Bundle. onCreateView
 * inflates the layout and finds the ListView. onActivityCreated reads the arguments back, picks
 * one of two banner layouts by screen density and attaches ResultListAdapter. The adapter builds
 * one row per pharmacy plus a trailing footer row, formatting opening hours, address and distance
 * from the cached location, while the banner slides up over one second and then sets the list's
 * bottom margin.
 */
package gr.syroza.fragments;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import gr.syroza.R;
import gr.syroza.activities.DetailScreenActivity;
import gr.syroza.activities.UsefulPharmaciesActivity;
import gr.syroza.models.Sponsor;
import gr.syroza.models.useful.PharmacyItem;
import gr.syroza.utils.Cache;
import gr.syroza.utils.Constants;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.utils.Util;
import gr.syroza.vriskotasks.SyrozaApi;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The host must be a UsefulPharmaciesActivity, because the map button in each row casts
 * getActivity() to that class to forward the click.
 */
public class UsefulPharmaciesListFragment extends Fragment {

    /**
     * Filled from the "items" argument in onActivityCreated; the list click listener indexes into
     * it, and positions at or past its size belong to the footer row.
     */
    private ArrayList<PharmacyItem> items;
    private ListView resultList;
    private ResultListAdapter adapter;
    private View rootView;

    /**
     * May be null, in which case the banner views are hidden instead of filled.
     */
    private Sponsor sponsor;

    /**
     * Moves the banner and logo up by 120 dp, converted to pixels, over 1000 ms; translationYBy is
     * relative, so each call shifts the views a further 120 dp.
     */
    private void slideNewSponsorUp(){

        float headerHeight = Util.convertDpToPixel(120.0f, getActivity());
        final ViewGroup advertiserLayout = (ViewGroup) rootView.findViewById(R.id.advertiserLayout);
        final ImageView logo = (ImageView) rootView.findViewById(R.id.logo);

        advertiserLayout.animate().translationYBy(-headerHeight).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end callback can run after the activity has gone, so the list's bottom
                // margin is only changed while an activity is attached and not finishing.
                if(getActivity() != null && !getActivity().isFinishing()) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) resultList.getLayoutParams();
                    // The 120 dp margin matches the slide distance, so the last rows are not
                    // hidden behind the raised banner.
                    params.bottomMargin = (int) Util.convertDpToPixel(120, getActivity());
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

        // The logo moves by the same distance and duration but has no listener, so only the
        // banner's end callback adjusts the list.
        logo.animate().translationYBy(-(headerHeight)).setDuration(1000);
    }

    /**
     * Same slide for the compact banner, but only the layout moves and the list's bottom margin
     * becomes 75 dp when the animation ends.
     */
    private void slideOldSponsorUp(){
        float headerHeight = Util.convertDpToPixel(120.0f, getActivity());
        final ViewGroup advertiserLayout = (ViewGroup) rootView.findViewById(R.id.oldAdvertiserLayout);

        advertiserLayout.animate().translationYBy(-headerHeight).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(getActivity() != null && !getActivity().isFinishing()) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) resultList.getLayoutParams();
                    params.bottomMargin = (int) Util.convertDpToPixel(75, getActivity());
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
     * Fills the banner's texts, loads the logo, wires the call button and banner tap, then starts
     * the slide; when sponsor is null both the layout and the logo are set to GONE.
     */
    private void initializeNewSponsor(){
        final ViewGroup advertiserLayout = (ViewGroup) rootView.findViewById(R.id.advertiserLayout);
        final ImageView logo = (ImageView) rootView.findViewById(R.id.logo);

        if(this.sponsor != null) {
            advertiserLayout.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);

            TextView companyName = (TextView) rootView.findViewById(R.id.companyName);
            TextView companyDescription = (TextView) rootView.findViewById(R.id.companyDescription);
            ImageView callButton = (ImageView) rootView.findViewById(R.id.callButton);

            /** set data **/
            companyName.setText(sponsor.getCompanyName());
            companyDescription.setText(sponsor.getCompanyDescr());

            String imageUrl = sponsor.getLogoPath();
            // A logo path not starting with "http" is taken as relative and prefixed with the
            // logos base URL, so "a.png" becomes that base followed by "a.png"; a null path is
            // passed to Glide unchanged, and R.drawable.no_image shows if loading fails.
            if(imageUrl != null && !imageUrl.startsWith("http")){
                imageUrl = "https://www.listings.example/logos/" + imageUrl;
            }

            Glide.with(this.getActivity())
                    .load(imageUrl)
                    .error(R.drawable.no_image)
                    .into(logo);


            // Copied into final locals so the anonymous click listener below can use them.
            final String phone = sponsor.getPhone();
            final String type = Constants.ItemType.SPONSOR.getType();
            final String urid = sponsor.getId();

            Log.d("UsefulPharmaciesList", "phone: "+phone);

            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The call is reported through SyrozaApi with the sponsor type and id before
                    // the dialer opens; ACTION_DIAL only fills in the number, and the user still
                    // places the call.
                    SyrozaApi.callRequest(null,type,urid);
                    Intent call = new Intent(Intent.ACTION_DIAL);
                    call.setData(Uri.parse("tel:"+phone));
                    startActivity(call);
                }
            });

            // Tapping anywhere on the banner opens DetailScreenActivity with the sponsor's id
            // under "URID" and the SPONSOR type under "type".
            advertiserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DetailScreenActivity.class);
                    intent.putExtra("URID", sponsor.getId());
                    intent.putExtra("type", Constants.ItemType.SPONSOR.getType());
                    startActivity(intent);
                }
            });

            slideNewSponsorUp();

        } else {
            advertiserLayout.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors initializeNewSponsor on the compact views with the "old" ids; when sponsor is null
     * only the layout is set to GONE.
     */
    private void initializeOldSponsor(){
        final ViewGroup advertiserLayout = (ViewGroup) rootView.findViewById(R.id.oldAdvertiserLayout);
        final ImageView logo = (ImageView) rootView.findViewById(R.id.oldLogo);

        if(this.sponsor != null){
            advertiserLayout.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);

            TextView companyName = (TextView) rootView.findViewById(R.id.oldCompanyName);
            TextView companyDescription = (TextView) rootView.findViewById(R.id.oldCompanyDescription);
            ImageView callButton = (ImageView) rootView.findViewById(R.id.oldCallButton);

            /** set data **/
            companyName.setText(sponsor.getCompanyName());
            companyDescription.setText(sponsor.getCompanyDescr());

            String imageUrl = sponsor.getLogoPath();
            if(imageUrl != null && !imageUrl.startsWith("http")){
                imageUrl = "https://www.listings.example/logos/" + imageUrl;
            }

            Glide.with(this.getActivity())
                    .load(imageUrl)
                    .error(R.drawable.no_image)
                    .into(logo);


            final String phone = sponsor.getPhone();
            final String type = Constants.ItemType.SPONSOR.getType();
            final String urid = sponsor.getId();

            Log.d("UsefulPharmaciesList", "phone: "+phone);

            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SyrozaApi.callRequest(null,type,urid);
                    Intent call = new Intent(Intent.ACTION_DIAL);
                    call.setData(Uri.parse("tel:"+phone));
                    startActivity(call);
                }
            });

            advertiserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DetailScreenActivity.class);
                    intent.putExtra("URID", sponsor.getId());
                    intent.putExtra("type", Constants.ItemType.SPONSOR.getType());
                    startActivity(intent);
                }
            });

            slideOldSponsorUp();

        } else {
            advertiserLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Arguments set through setArguments are kept when the fragment is recreated; both objects go
     * in with putSerializable, and onActivityCreated casts them back under the same "items" and
     * "sponsor" keys.
     */
    public static UsefulPharmaciesListFragment newInstance(ArrayList<PharmacyItem> items, Sponsor sponsor){
        UsefulPharmaciesListFragment instance =  new UsefulPharmaciesListFragment();
        Bundle args = new Bundle();
        args.putSerializable("items", items);
        args.putSerializable("sponsor", sponsor);
        instance.setArguments(args);
        return instance;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.useful_pharmacies_list_fragment, container, false);
        resultList = (ListView) rootView.findViewById(R.id.resultList);

        return rootView;
    }


    /**
     * Runs after onCreateView, so rootView and resultList are already set when the banner methods
     * and adapter use them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        items = (ArrayList<PharmacyItem>) getArguments().getSerializable("items");
        sponsor = (Sponsor) getArguments().getSerializable("sponsor");


        /** initialize header **/
        if(Util.isBelowMediumDensity(getActivity())){
            initializeOldSponsor();
        } else {
            initializeNewSponsor();
        }

        adapter = new ResultListAdapter(getActivity(), items);
        resultList.setAdapter(adapter);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The adapter reports items.size() + 1 rows, the last being the footer; with 3
                // pharmacies, positions 0 to 2 open the detail screen and position 3 does nothing.
                // The detail screen gets the FREELISTING type plus the postcode and street of the
                // tapped item.
                if(i < items.size()){
                    Intent intent = new Intent(getActivity(), DetailScreenActivity.class);
                    intent.putExtra("URID", items.get(i).getId());
                    intent.putExtra("type", Constants.ItemType.FREELISTING.getType());
                    intent.putExtra("postcode", items.get(i).getPostCode());
                    intent.putExtra("street", items.get(i).getAddress());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Binds PharmacyItem objects to rows; only positions below items.size() map to a pharmacy, and
     * the final position is the source footer.
     */
    public class ResultListAdapter extends BaseAdapter {

        private final String TAG = ResultListAdapter.class.getSimpleName();
        LayoutInflater inflater;
        Context context;
        protected ArrayList<PharmacyItem> items;

        public ResultListAdapter(Context context, ArrayList<PharmacyItem> items){
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // One more than the list size, for the footer row; an empty list still shows the
            // footer.
            return this.items.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        /**
         * Each call inflates a new row and does not use the recycled view argument, so every text
         * and listener is set again for each row shown.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View row;

            /*footer**/
            if (i == getCount() - 1)
                return inflater.inflate(R.layout.pharmacy_source_item_row, viewGroup, false);

            final PharmacyItem item = this.items.get(i);

            row = inflater.inflate(R.layout.pharmacy_item_row, viewGroup, false);

            // Only the first row shows its divider.
            if(i == 0)
                row.findViewById(R.id.divider).setVisibility(View.VISIBLE);

            TextView companyName = (TextView) row.findViewById(R.id.companyName);
            TextView address = (TextView) row.findViewById(R.id.address);
            TextView time = (TextView) row.findViewById(R.id.time);

            TextView distance = (TextView) row.findViewById(R.id.distance);
            TextView phone = (TextView) row.findViewById(R.id.phone);
            LinearLayout callLayout = (LinearLayout) row.findViewById(R.id.callLayout);

            ImageView navigateButton = (ImageView) row.findViewById(R.id.navigate_button);
            ImageView mapButton = (ImageView) row.findViewById(R.id.map_button);

            // Forwards the row's item to the hosting activity's onPremiumMapClicked.
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((UsefulPharmaciesActivity) getActivity()).onPremiumMapClicked(item);
                }
            });

            companyName.setText(item.getCompanyTitle());

            String startsAt1 = item.getStartsAt();
            String endsAt1 = item.getEndsAt();
            String startsAt2 = item.getStartsAt2();
            String endsAt2 = item.getEndsAt2();

            // The first opening pair must hold a date and a time separated by a space; the first
            // five characters of the time part are kept, so a second part of "08:30:00" gives
            // "08:30".
            startsAt1 = startsAt1.split(" ")[1].substring(0,5);
            endsAt1 = endsAt1.split(" ")[1].substring(0,5);

            // The second opening pair may be empty, and is reformatted only when it is not.
            if(startsAt2.length() > 0){
                startsAt2 = startsAt2.split(" ")[1].substring(0,5);
            }
            if(endsAt2.length() > 0){
                endsAt2 = endsAt2.split(" ")[1].substring(0,5);
            }

            // The second range is appended only when both of its values are non-empty, giving for
            // example "08:30-14:00 & 17:00-21:00"; otherwise only "08:30-14:00" is shown.
            String timeString =  startsAt1+"-"+endsAt1 + (startsAt2.length()>0 && endsAt2.length()>0 ? " & "+startsAt2+"-"+endsAt2 : "");

            time.setText(timeString);
            // Each part is used only if it is non-null and longer than one character, and the
            // first three end with ", "; with address "Main 1", region "", postcode "12345" and
            // prefecture "", the result is "Main 1, 12345, ".
            String addr = (item.getAddress()!=null && item.getAddress().length() > 1 ? item.getAddress()+", " : "")
                    + (item.getRegion()!=null && item.getRegion().length() > 1 ? item.getRegion()+", " : "")
                    + (item.getPostCode()!=null && item.getPostCode().length()>1 ? item.getPostCode()+", " : "")
                    + (item.getPrefecture()!=null && item.getPrefecture().length() >1 ? item.getPrefecture() : "");

            address.setText(addr);

            if(Cache.getLocation() != null && item.getPosY() != null && item.getPosX() != null){
                try{
                    // posY holds the latitude and posX the longitude. A missing coordinate (the
                    // else below) or text that is not a number (the catch) shows "N/A km".
                    double posY = Double.parseDouble(item.getPosY());
                    double posX = Double.parseDouble(item.getPosX());

                    String distStr = "N/A";
                    // Both locations use an empty provider name because they only carry
                    // coordinates for distanceTo.
                    Location itemLocation = new Location("");
                    itemLocation.setLatitude(posY);
                    itemLocation.setLongitude(posX);

                    Location currentLoc = new Location("");
                    currentLoc.setLatitude(Cache.getLocation().getLatitude());
                    currentLoc.setLongitude(Cache.getLocation().getLongitude());

                    // distanceTo returns the distance in metres between the pharmacy and the
                    // cached location.
                    float distanceInMeters = itemLocation.distanceTo(currentLoc);

                    // Under 1000 m the value is rounded to whole metres, so 742.6 shows "743 m";
                    // above 9000 m it shows ">9 km"; otherwise it shows kilometres with at most
                    // two decimals, so 1500 m shows "1.5 km" and exactly 9000 m shows "9 km".
                    if(distanceInMeters < 1000.0f) {
                        distStr = "" + Math.round(distanceInMeters);
                        distance.setText(distStr + " m");
                    } else if (distanceInMeters > 9000.0f){
                        distance.setText(">9 km");
                    } else {
                        double distanceInKilometers = distanceInMeters / 1000.0;
                        DecimalFormat decimalFormat = new DecimalFormat("#0.##");
                        distStr = decimalFormat.format(distanceInKilometers);
                        distance.setText(distStr + " km");
                    }
                } catch (NumberFormatException ex){
                    distance.setText("N/A km");
                }
            } else {
                distance.setText("N/A km");
            }
            phone.setText(item.getPhoneNumber());

            // The phone layout is null-checked before use; tapping it opens the dialer with the
            // pharmacy's number filled in.
            if(callLayout!=null){
                final String phoneNumber = item.getPhoneNumber();

                /** When clicking on phone layout, open the dialer **/
                callLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent call = new Intent(Intent.ACTION_DIAL);
                        call.setData(Uri.parse("tel:"+phoneNumber));
                        startActivity(call);
                    }
                });

            }

            // With a cached location and both coordinates, opens a maps URL with the current
            // position as the start and posY,posX as the destination through ACTION_VIEW.
            // Otherwise it shows the navigation-unavailable dialog, but only while the activity is
            // not finishing and the fragment is added, since getString and the fragment manager
            // need an attached fragment.
            navigateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(Cache.getLocation() != null) {
                        if(item.getPosX() != null && item.getPosY() != null ){
                            String str = "http://maps.google.com/maps?saddr="+Cache.getLocation().getLatitude()+","+Cache.getLocation().getLongitude()+"&daddr="+item.getPosY()+","+item.getPosX();
                            Uri uri = Uri.parse(str);
                            Log.d(TAG, "URI: "+uri);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else if (!getActivity().isFinishing() && isAdded()){
                            SimpleDialog dialog = new SimpleDialog();
                            dialog.setMessage(getString(R.string.navigation_not_available_label));
                            dialog.show(getActivity().getFragmentManager(), "no_location_available");
                        }
                    } else if (!getActivity().isFinishing() && isAdded()){
                        SimpleDialog dialog = new SimpleDialog();
                        dialog.setMessage(getString(R.string.navigation_not_available_label));
                        dialog.show(getActivity().getFragmentManager(), "no_location_available");
                    }
                }
            });

            return row;

        }


    }

    /**
     * Callback for a row's map button, receiving that row's PharmacyItem.
     */
    public interface PremiumMapListener {
        void onPremiumMapClicked(PharmacyItem item);
    }

}
