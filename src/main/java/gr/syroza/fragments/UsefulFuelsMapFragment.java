package gr.syroza.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import gr.syroza.models.Sponsor;
import gr.syroza.models.useful.FuelItem;
import gr.syroza.utils.Cache;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.utils.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Shows fuel stations as map markers, either framed to fit them all or zoomed on one selected
 * station. Tapping a marker's info window opens directions to that station.
 */
public class UsefulFuelsMapFragment extends Fragment implements OnMapReadyCallback {

    private View rootView;
    private ArrayList<FuelItem> items;
    private FuelItem focusItem;
    private Marker focusMarker;
    private LatLng focusLatLng;

    /**
     * The stations and the selected one travel as Serializable arguments. selectedItem may be
     * null, which makes the map fit every marker instead of zooming in. The map shows no sponsor,
     * so the sponsor is not kept.
     */
    public static UsefulFuelsMapFragment newInstance(ArrayList<FuelItem> items, Sponsor sponsor, FuelItem selectedItem) {
        UsefulFuelsMapFragment fragment = new UsefulFuelsMapFragment();

        Bundle args = new Bundle();
        args.putSerializable("items", items);
        args.putSerializable("focus", selectedItem);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Same view as the pharmacy map: the map fragment alone.
        rootView = inflater.inflate(R.layout.useful_pharmacies_map_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onMapReady reads these, so they are set before the map is asked for.
        items = (ArrayList<FuelItem>) getArguments().getSerializable("items");
        focusItem = (FuelItem) getArguments().getSerializable("focus");

        // setup map
        SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFrag.getMapAsync(this);
    }

    /**
     * The selected station is the same instance while the arguments were never parcelled; after
     * a recreation it is a copy, so a station with the same ID counts as well.
     */
    private boolean isFocusItem(FuelItem item) {
        if (focusItem == null)
            return false;
        return item == focusItem || (item.getID() != null && item.getID().equals(focusItem.getID()));
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        // latlng bounds builder
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int boundsCount = 0;

        // enable my location, where location permission was granted
        if (Util.isLocationAllowed(getActivity())) {
            googleMap.setMyLocationEnabled(true);
        }

        // One 35 dp square bitmap is scaled once and shared as the icon of every marker.
        final int MARKER_ICON_SIZE = (int) Util.convertDpToPixel(35, getActivity());
        final Bitmap markerShadow = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_shadow), MARKER_ICON_SIZE, MARKER_ICON_SIZE, true);

        // The marker title holds the station's index in items, taken before any skip, so the
        // info window and its click find the station again with Integer.parseInt.
        int counter = 0;
        for (FuelItem item : items) {

            final int itemIndex = counter++;

            // skip no-coordinates items
            if (item.getPosX() == null || item.getPosY() == null)
                continue;

            try {
                // PosY is the latitude and PosX the longitude. A non-numeric value throws, and the
                // station then gets neither a marker nor a bounds entry.
                final double latitude  = Double.parseDouble(item.getPosY());
                final double longitude = Double.parseDouble(item.getPosX());
                final LatLng markerLatLng = new LatLng(latitude, longitude);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(markerLatLng);
                markerOptions.title(itemIndex+"");
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerShadow));
                if (isFocusItem(item)) {
                    focusMarker = googleMap.addMarker(markerOptions);
                    focusLatLng = markerLatLng;
                }
                else {
                    googleMap.addMarker(markerOptions);
                }

                // add to bounds
                builder.include(markerOptions.getPosition());
                boundsCount++;
            }
            catch (NumberFormatException nfe) {

            }
        }

        // set infowindow adapter
        googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter());

        // A station has no details screen, so its info window offers directions to it.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                FuelItem item = items.get(Integer.parseInt(marker.getTitle()));

                if (Cache.getLocation() != null) {
                    // Both ends are given as latitude,longitude, so posY comes before posX.
                    String str = "http://maps.google.com/maps?saddr="+Cache.getLocation().getLatitude()+","+Cache.getLocation().getLongitude()+"&daddr="+item.getPosY()+","+item.getPosX();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
                } else if (!getActivity().isFinishing() && isAdded()) {
                    SimpleDialog dialog = new SimpleDialog();
                    dialog.setMessage(getString(R.string.navigation_not_available_label));
                    dialog.show(getActivity().getFragmentManager(), "no_location_available");
                }
            }
        });

        // With a selected station that has a marker, zoom on it; otherwise fit every marker.
        if (focusMarker != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(focusLatLng).zoom(15).build());
            googleMap.moveCamera(cameraUpdate);

            // The adapter is already set, so this window is drawn by MapInfoWindowAdapter.
            focusMarker.showInfoWindow();
        }
        else if (boundsCount > 0) {
            // LatLngBounds.Builder.build() throws when no point was added, so an empty result
            // keeps the default camera. The padding keeps edge markers 50 dp inside the view.
            final int PADDING = (int) Util.convertDpToPixel(50, getActivity());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), PADDING);
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Infowindow Adapter
     */
    public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View myContentsView;

        /**
         * The view is inflated once and refilled on every call rather than rebuilt per marker.
         */
        MapInfoWindowAdapter(){
            myContentsView = getActivity().getLayoutInflater().inflate(R.layout.useful_fuels_map_info_contents, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Never consulted, because getInfoWindow always returns a view.
            return null;
        }

        /**
         * Replaces the whole window: station name and brand, address, and the price of the fuel
         * type shown.
         */
        @Override
        public View getInfoWindow(Marker marker) {

            TextView companyName = (TextView) myContentsView.findViewById(R.id.companyName);
            TextView companyAddress = (TextView) myContentsView.findViewById(R.id.companyAddress);
            TextView price = (TextView) myContentsView.findViewById(R.id.price);

            FuelItem item = items.get(Integer.parseInt(marker.getTitle()));

            // e.g. "Station (Brand)", or the name alone when there is no brand.
            companyName.setText(item.getName() + (item.getBrand() != null && item.getBrand().length() > 0 ? " (" + item.getBrand() + ")" : ""));

            String addr = (item.getFullAddress() != null && item.getFullAddress().length() > 1 ? item.getFullAddress() : "");
            if (item.getPostCode() != null && item.getPostCode().length() > 1) {
                addr = (addr.length() > 0 ? addr + ", " : "") + item.getPostCode();
            }
            companyAddress.setText(addr);

            // e.g. "Unleaded 95: 1.789 €". A missing price shows "-".
            String priceText = (item.getPrice() != null ? getString(R.string.useful_fuels_price, new DecimalFormat("0.000").format(item.getPrice())) : "-");
            price.setText((item.getFuelType() != null && item.getFuelType().length() > 0 ? item.getFuelType() + ": " : "") + priceText);

            return myContentsView;
        }
    }

}
