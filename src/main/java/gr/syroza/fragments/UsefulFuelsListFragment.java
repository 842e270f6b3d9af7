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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import gr.syroza.R;
import gr.syroza.activities.DetailScreenActivity;
import gr.syroza.models.Sponsor;
import gr.syroza.models.useful.FuelItem;
import gr.syroza.utils.Cache;
import gr.syroza.utils.Constants;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.utils.Util;
import gr.syroza.vriskotasks.SyrozaApi;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Shows fuel station rows with brand, address, price, last update, distance and a directions
 * action, with an optional sponsor header that slides into place. The rows keep the order they
 * are given in, since the host sorts them. Tapping a row hands the station to the host through
 * ClickMapListener.
 */
public class UsefulFuelsListFragment extends Fragment {

    private ArrayList<FuelItem> items;
    private ListView resultList;
    private ResultListAdapter adapter;
    private View rootView;

    private Sponsor sponsor;

    private void slideNewSponsorUp(){

        float headerHeight = Util.convertDpToPixel(120.0f, getActivity());
        final ViewGroup advertiserLayout = (ViewGroup) rootView.findViewById(R.id.advertiserLayout);
        final ImageView logo = (ImageView) rootView.findViewById(R.id.logo);

        // The header moves 120dp up over one second. Each result builds a new fragment, so it
        // slides only once.
        advertiserLayout.animate().translationYBy(-headerHeight).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once in place, the header covers the bottom 120dp, so the list ends above it.
                if(getActivity() != null && !getActivity().isFinishing()) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) resultList.getLayoutParams();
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

        // The logo sits outside advertiserLayout, so it is moved by the same distance and duration.
        logo.animate().translationYBy(-(headerHeight)).setDuration(1000);
    }

    private void slideOldSponsorUp(){
        float headerHeight = Util.convertDpToPixel(120.0f, getActivity());
        final ViewGroup advertiserLayout = (ViewGroup) rootView.findViewById(R.id.oldAdvertiserLayout);

        advertiserLayout.animate().translationYBy(-headerHeight).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The smaller old header leaves a 75dp bottom margin on the list.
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
     * Relative logo paths get the logo base URL. Values starting with "http" are used as they are.
     */
    private String getLogoUrl(){
        String imageUrl = sponsor.getLogoPath();
        if(imageUrl != null && !imageUrl.startsWith("http")){
            imageUrl = "https://www.listings.example/logos/" + imageUrl;
        }
        return imageUrl;
    }

    /**
     * Fills one sponsor header: name, description, logo, call button and a tap on the header
     * that opens the sponsor's details.
     */
    private void bindSponsor(ViewGroup advertiserLayout, ImageView logo, TextView companyName, TextView companyDescription, ImageView callButton){
        /** set data **/
        companyName.setText(sponsor.getCompanyName());
        companyDescription.setText(sponsor.getCompanyDescr());

        Glide.with(this.getActivity())
                .load(getLogoUrl())
                .error(R.drawable.no_image)
                .into(logo);

        final String phone = sponsor.getPhone();
        final String type = Constants.ItemType.SPONSOR.getType();
        final String urid = sponsor.getId();

        Log.d("UsefulFuelsList", "phone: "+phone);

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The call is reported for this sponsor before the dialer opens. ACTION_DIAL only
                // fills in the number, so no call permission is needed.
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
                intent.putExtra("URID", urid);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
    }

    private void initializeNewSponsor(){
        final ViewGroup advertiserLayout = (ViewGroup) rootView.findViewById(R.id.advertiserLayout);
        final ImageView logo = (ImageView) rootView.findViewById(R.id.logo);

        if(this.sponsor != null) {
            advertiserLayout.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);

            bindSponsor(advertiserLayout, logo,
                    (TextView) rootView.findViewById(R.id.companyName),
                    (TextView) rootView.findViewById(R.id.companyDescription),
                    (ImageView) rootView.findViewById(R.id.callButton));

            slideNewSponsorUp();

        } else {
            advertiserLayout.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
        }
    }

    private void initializeOldSponsor(){
        final ViewGroup advertiserLayout = (ViewGroup) rootView.findViewById(R.id.oldAdvertiserLayout);
        final ImageView logo = (ImageView) rootView.findViewById(R.id.oldLogo);

        if(this.sponsor != null){
            advertiserLayout.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);

            bindSponsor(advertiserLayout, logo,
                    (TextView) rootView.findViewById(R.id.oldCompanyName),
                    (TextView) rootView.findViewById(R.id.oldCompanyDescription),
                    (ImageView) rootView.findViewById(R.id.oldCallButton));

            slideOldSponsorUp();

        } else {
            advertiserLayout.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
        }
    }


    /**
     * Both values go through the arguments Bundle, so the stations and the sponsor must be
     * Serializable. A null sponsor hides the header.
     */
    public static UsefulFuelsListFragment newInstance(ArrayList<FuelItem> items, Sponsor sponsor){
        UsefulFuelsListFragment instance = new UsefulFuelsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("items", items);
        args.putSerializable("sponsor", sponsor);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same views as the pharmacy list: a list under a sponsor header.
        rootView = inflater.inflate(R.layout.useful_pharmacies_list_fragment, container, false);
        resultList = (ListView) rootView.findViewById(R.id.resultList);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        items = (ArrayList<FuelItem>) getArguments().getSerializable("items");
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
                // A station has no listing of its own, so the host shows it on the map instead.
                ((ClickMapListener) getActivity()).onItemClicked(items.get(i));
            }
        });
    }

    public class ResultListAdapter extends BaseAdapter {

        private final String TAG = ResultListAdapter.class.getSimpleName();
        LayoutInflater inflater;
        Context context;
        protected ArrayList<FuelItem> items;

        public ResultListAdapter(Context context, ArrayList<FuelItem> items){
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row ID.
            return i;
        }


        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final FuelItem item = this.items.get(i);

            // A new row is inflated on every call, so listeners are always bound to this row's
            // station.
            View row = inflater.inflate(R.layout.fuel_item_row, viewGroup, false);

            // Only the first row shows its top divider.
            if(i == 0)
                row.findViewById(R.id.divider).setVisibility(View.VISIBLE);

            TextView companyName = (TextView) row.findViewById(R.id.companyName);
            TextView brand = (TextView) row.findViewById(R.id.brand);
            TextView address = (TextView) row.findViewById(R.id.address);
            TextView price = (TextView) row.findViewById(R.id.price);
            TextView lastUpdate = (TextView) row.findViewById(R.id.last_update);
            TextView distance = (TextView) row.findViewById(R.id.distance);
            ImageView navigateButton = (ImageView) row.findViewById(R.id.navigate_button);

            companyName.setText(item.getName());
            brand.setText(item.getBrand());

            // Each part is kept only when it is longer than one character, e.g. "Street 1, 12345".
            String addr = (item.getFullAddress()!=null && item.getFullAddress().length() > 1 ? item.getFullAddress() : "");
            if(item.getPostCode()!=null && item.getPostCode().length() > 1){
                addr = (addr.length() > 0 ? addr+", " : "") + item.getPostCode();
            }
            address.setText(addr);

            price.setText(formatPrice(item.getPrice()));

            if(item.getLastUpdate() != null && item.getLastUpdate().length() > 0){
                lastUpdate.setText(getString(R.string.useful_fuels_last_update, item.getLastUpdate()));
                lastUpdate.setVisibility(View.VISIBLE);
            } else {
                lastUpdate.setVisibility(View.GONE);
            }

            if(Cache.getLocation() != null && item.getPosX() != null && item.getPosY() != null){
                try{
                    // posY holds the latitude and posX the longitude. Text that is not a number
                    // ends in the catch and shows "N/A km".
                    double posY = Double.parseDouble(item.getPosY());
                    double posX = Double.parseDouble(item.getPosX());

                    Location itemLocation = new Location("");
                    itemLocation.setLatitude(posY);
                    itemLocation.setLongitude(posX);

                    Location currentLoc = new Location("");
                    currentLoc.setLatitude(Cache.getLocation().getLatitude());
                    currentLoc.setLongitude(Cache.getLocation().getLongitude());

                    float distanceInMeters = itemLocation.distanceTo(currentLoc);

                    // Under 1 km whole metres, above 9 km ">9 km", otherwise kilometres with up to
                    // two decimals.
                    if(distanceInMeters < 1000.0f) {
                        distance.setText(Math.round(distanceInMeters) + " m");
                    } else if (distanceInMeters > 9000.0f){
                        distance.setText(">9 km");
                    } else {
                        DecimalFormat decimalFormat = new DecimalFormat("#0.##");
                        distance.setText(decimalFormat.format(distanceInMeters / 1000.0) + " km");
                    }
                } catch (NumberFormatException ex){
                    distance.setText("N/A km");
                }
            } else {
                distance.setText("N/A km");
            }

            navigateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(Cache.getLocation() != null && item.getPosX() != null && item.getPosY() != null){
                        // Directions run from the cached location to the station, both given as
                        // latitude,longitude, so posY comes before posX.
                        String str = "http://maps.google.com/maps?saddr="+Cache.getLocation().getLatitude()+","+Cache.getLocation().getLongitude()+"&daddr="+item.getPosY()+","+item.getPosX();
                        Uri uri = Uri.parse(str);
                        Log.d(TAG, "URI: "+uri);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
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
     * Price with three decimals and the euro sign, e.g. 1.789 gives "1.789 €". A missing price
     * shows "-".
     */
    private String formatPrice(Double price){
        if(price == null)
            return "-";
        DecimalFormat decimalFormat = new DecimalFormat("0.000");
        return getString(R.string.useful_fuels_price, decimalFormat.format(price));
    }

    /**
     * Implemented by the host, which shows the tapped station on the map.
     */
    public interface ClickMapListener {
        void onItemClicked(FuelItem selectedItem);
    }

}
