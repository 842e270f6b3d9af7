/*
 * Shows a list of pharmacies as markers on a Google map and opens a detail screen when a marker's
 * info window is tapped. newInstance packs the list, a sponsor and an optional focus pharmacy into
 * the arguments, and onActivityCreated reads them back and asks the child map fragment for the
 * map. The onMapReady callback then adds the markers and places the camera. Each marker's title
 * carries its pharmacy's position in the list, and both the info window adapter and the click
 * listener parse that title to look the pharmacy up again in the shared items list. With no focus
 * the camera fits all placed markers; with a focus it zooms onto that pharmacy and opens its info
 * window.
 */
package gr.syroza.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import gr.syroza.R;
import gr.syroza.activities.DetailScreenActivity;
import gr.syroza.models.Sponsor;
import gr.syroza.models.useful.PharmacyItem;
import gr.syroza.utils.Constants;
import gr.syroza.utils.Util;

import java.util.ArrayList;

/**
 * Implements OnMapReadyCallback so that it can pass itself to getMapAsync.
 */
public class UsefulPharmaciesMapFragment extends Fragment implements OnMapReadyCallback {

    private View rootView;
    /**
     * Pharmacies to show, read from the arguments. Marker titles are indexes into this list, so it
     * must keep the same order and size once markers exist.
     */
    private ArrayList<PharmacyItem> items;
    private Sponsor sponsor;
    /**
     * Optional pharmacy to centre on; when null, the camera fits all markers instead.
     */
    private PharmacyItem focusItem;
    /**
     * Marker added for focusItem, kept so its info window can be opened after the camera moves. It
     * stays null when no list item matches the focus or the match has no readable coordinates.
     */
    private Marker focusMarker;

    /**
     * Stores the three values under the keys items, sponsor and focus, which onActivityCreated
     * reads back under the same names. Because they live in the arguments bundle, the fragment can
     * rebuild them after the system recreates it.
     */
    public static UsefulPharmaciesMapFragment newInstance(ArrayList<PharmacyItem> items, Sponsor sponsor, PharmacyItem focusItem) {
        UsefulPharmaciesMapFragment fragment = new UsefulPharmaciesMapFragment();

        Bundle args = new Bundle();
        args.putSerializable("items", items);
        args.putSerializable("sponsor", sponsor);
        args.putSerializable("focus", focusItem);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.useful_pharmacies_map_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setup map
        SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Registers this fragment for onMapReady, which reads items and focusItem as assigned in
        // the next lines.
        mapFrag.getMapAsync(this);

        // Unchecked cast: the value is whatever list newInstance stored under items.
        items = (ArrayList<PharmacyItem>) getArguments().getSerializable("items");
        sponsor = (Sponsor) getArguments().getSerializable("sponsor");
        focusItem = (PharmacyItem) getArguments().getSerializable("focus");
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        // latlng bounds builder
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // enable my location, where location permission was granted
        if (Util.isLocationAllowed(getActivity())) {
            // Enabled only with permission, because setMyLocationEnabled throws a
            // SecurityException without it.
            googleMap.setMyLocationEnabled(true);
        }

        // add markers
        final int MARKER_ICON_SIZE = (int) Util.convertDpToPixel(35, getActivity());
        // One square bitmap, 35 dp per side converted to pixels, is decoded and scaled once and
        // shared by every marker icon.
        final Bitmap markerShadow = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_shadow), MARKER_ICON_SIZE, MARKER_ICON_SIZE, true);

        // counter advances for every item, skipped ones included. included records whether at
        // least one point reached the bounds builder.
        int counter = 0;
        boolean included = false;
        for (PharmacyItem item : items) {

            // the marker title holds the item's index in the list
            final int itemIndex = counter++;

            // A coordinate that Double.parseDouble cannot read lands in the empty catch, so that
            // pharmacy gets no marker. Its index was already taken, which keeps titles aligned
            // with list positions: if item 0 has no coordinates, item 1's marker is still titled
            // 1.
            try {

                // skip no-coordinates items
                if (item.getPosX() == null || item.getPosY() == null)
                    continue;

                // create gmaps marker
                final double latitude  = Double.parseDouble(item.getPosY());
                // PosY is read as latitude and PosX as longitude.
                final double longitude = Double.parseDouble(item.getPosX());
                final LatLng markerLatLng = new LatLng(latitude, longitude);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(markerLatLng);
                // Concatenating with an empty string turns the index into text such as 3, which
                // Integer.parseInt turns back into a number in both the adapter and the click
                // listener.
                markerOptions.title(itemIndex+"");
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerShadow));
                // The focus is the same instance while the arguments were never parcelled; after
                // a recreation it is a copy, so a pharmacy with the same Id counts as well.
                if (item == focusItem || (focusItem != null && item.getId() != null && item.getId().equals(focusItem.getId()))) {
                    // addMarker returns the Marker, which is kept only for the focus pharmacy.
                    focusMarker = googleMap.addMarker(markerOptions);
                }
                else {
                    googleMap.addMarker(markerOptions);
                }

                // add to bounds
                builder.include(markerOptions.getPosition());
                included = true;

            }
            catch (NumberFormatException nfe) {

            }

        }

        // set infowindow adapter
        googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter());

        // set infowindow onClick listener
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Turns the title back into the list index, so items must still be the list the
                // markers were built from.
                int itemNumber = Integer.parseInt(marker.getTitle());

                Intent intent = new Intent(getActivity(), DetailScreenActivity.class);
                // The detail screen receives the pharmacy's Id under URID, the free-listing type,
                // the postcode, and the address under street.
                intent.putExtra("URID", items.get(itemNumber).getId());
                intent.putExtra("type", Constants.ItemType.FREELISTING.getType());
                intent.putExtra("postcode", items.get(itemNumber).getPostCode());
                intent.putExtra("street", items.get(itemNumber).getAddress());

                startActivity(intent);
            }
        });

        // if no focus should occur
        if (focusItem == null) {
            // LatLngBounds.Builder.build() throws IllegalStateException when no point was
            // included, so with no marker the camera stays where it is.
            if (!included)
                return;
            // final camera position
            final int PADDING = (int) Util.convertDpToPixel(50, getActivity());
            // The padding keeps edge markers 50 dp inside the view.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), PADDING);
            googleMap.moveCamera(cameraUpdate);
        }
        else {
            // A focus pharmacy without coordinates leaves the camera at its starting position and
            // opens no info window.
            if (focusItem.getPosX() == null || focusItem.getPosY() == null)
                return;

            try {
                // create gmaps marker
                final double latitude  = Double.parseDouble(focusItem.getPosY());
                final double longitude = Double.parseDouble(focusItem.getPosX());
                final LatLng markerLatLng = new LatLng(latitude, longitude);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(markerLatLng);

                // focus at the specific location
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(markerLatLng).zoom(15).build());
                // Zoom level 15 centres on the focus pharmacy, whatever the positions of the other
                // markers.
                googleMap.moveCamera(cameraUpdate);

                // Opened after the camera move so the focused pharmacy's window shows. It is null
                // when the focus had no matching marker.
                if (focusMarker != null)
                    focusMarker.showInfoWindow();
            }
            catch (NumberFormatException nfe) {

            }
        }

    }

    /**
     * Infowindow Adapter
     */
    public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Inflated once with no parent and refilled on every getInfoWindow call, so all markers
         * share this one view.
         */
        private final View myContentsView;

        MapInfoWindowAdapter(){
            // Getting a reference to the map's info contents layout
            myContentsView = getActivity().getLayoutInflater().inflate(R.layout.useful_pharmacies_map_info_contents, null);
        }

        /**
         * Returning null here has no effect, because getInfoWindow returns a full view and the map
         * then uses that frame without asking for contents.
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        /**
         * Fills the shared view with the pharmacy whose list index is the marker's title. Address
         * parts shorter than two characters are left out: street Main St, an empty region,
         * postcode 12345 and prefecture North give Main St, 12345, North.
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getInfoWindow(Marker marker) {

            // Getting reference to the TextView to set the company name
            TextView companyName = (TextView) myContentsView.findViewById(R.id.companyName);
            // Getting reference to the TextView to set the company address
            TextView companyAddress = (TextView) myContentsView.findViewById(R.id.companyAddress);
            // Getting reference to the TextView to set the company working hours
            TextView companyTime = (TextView) myContentsView.findViewById(R.id.companyTime);

            // Getting the item index from the marker title
            final int itemNumber = Integer.parseInt(marker.getTitle());

            // Setting the company name
            companyName.setText(items.get(itemNumber).getCompanyTitle());

            // Setting the company address, if exists
            companyAddress.setText((items.get(itemNumber).getAddress() != null && items.get(itemNumber).getAddress().length() > 1 ? items.get(itemNumber).getAddress()+", " : "") + // street
                        (items.get(itemNumber).getRegion() != null && items.get(itemNumber).getRegion().length() > 1 ? items.get(itemNumber).getRegion()+", " : "") + // region
                        (items.get(itemNumber).getPostCode() != null && items.get(itemNumber).getPostCode().length() > 1 ? items.get(itemNumber).getPostCode()+", " : "") + // postcode
                        (items.get(itemNumber).getPrefecture() != null && items.get(itemNumber).getPrefecture().length() > 1 ? items.get(itemNumber).getPrefecture(): "") // prefecture
            );

            // Format working hours
            String startTime  = items.get(itemNumber).getStartsAt();
            String endTime    = items.get(itemNumber).getEndsAt();
            String startTime2 = items.get(itemNumber).getStartsAt2();
            String endTime2   = items.get(itemNumber).getEndsAt2();

            // Each time keeps the first five characters after the first space. A value whose
            // second space-separated part is 08:30:00 shows as 08:30, so the first pair must
            // always have that form.
            startTime  = startTime.split(" ")[1].substring(0, 5);
            endTime    = endTime.split(" ")[1].substring(0, 5);
            // The second pair is optional: an empty value stays empty.
            startTime2 = (startTime2.length() > 0 ? startTime2.split(" ")[1].substring(0, 5) : startTime2);
            endTime2   = (endTime2.length() > 0 ? endTime2.split(" ")[1].substring(0, 5) : endTime2);

            // Both second values must be non-empty to give the form 08:30-14:00 & 17:00-21:00;
            // otherwise only the first range is shown.
            companyTime.setText((startTime2.length() > 0 && endTime2.length() > 0 ? startTime+"-"+endTime+" & "+startTime2+"-"+endTime2 : startTime+"-"+endTime));

            return myContentsView;
        }
    }

}
