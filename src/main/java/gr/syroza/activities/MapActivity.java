/*
 * Shows a single listing on a Google map. onCreate reads the "item" and "type" extras and asks the
 * map fragment for its map asynchronously; onMapReady then enables the my-location layer when
 * location is allowed, places one pin, gold for advertisers, at the listing's parsed coordinates,
 * centres the camera on it at zoom 15 and opens a custom info window with the company name and
 * profession. Tapping that info window goes back to the previous screen.
 */
package gr.syroza.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;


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
import gr.syroza.models.other.DetailsItem;
import gr.syroza.utils.Constants;
import gr.syroza.utils.Util;

public class MapActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Filled from the extras in onCreate and read later by onMapReady and the info window adapter,
     * both of which run after onCreate.
     */
    DetailsItem item;
    private String type;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.map_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            item = (DetailsItem) extras.get("item");
            type = extras.getString("type");
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called back once the map is ready, which is after onCreate has stored item
        // and type.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Enabling the my-location layer needs location permission already granted, or the Maps
        // API throws a SecurityException. Without it the listing is shown alone.
        if (Util.isLocationAllowed(this)) {
            map.setMyLocationEnabled(true);
        }

        // The pin is scaled to a square whose side is 35 dp converted to pixels by
        // Util.convertDpToPixel.
        int markerSize = (int) Util.convertDpToPixel(35, this);
        Bitmap icon;
        if (type.equals(Constants.ItemType.ADVERTISER.getType())) {
            icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_gold_shadow),
                    markerSize, markerSize, false);
        } else {
            // The last argument of createScaledBitmap turns bitmap filtering on for this pin and
            // off for the gold one.
            icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_shadow),
                    markerSize, markerSize, true);
        }

        // Coordinates are stored as strings; a value that does not parse as a double jumps to the
        // catch below.
        if (item.getBasicInfo().getGisLon() != null && item.getBasicInfo().getGisLat() != null) {

            try {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                double lat = Double.parseDouble(item.getBasicInfo().getGisLat());
                double lon = Double.parseDouble(item.getBasicInfo().getGisLon());

                LatLng latLng = new LatLng(lat, lon);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
                Marker marker = map.addMarker(markerOptions);
                builder.include(markerOptions.getPosition());


                // The custom adapter has to be set before showInfoWindow so the marker opens with
                // this view.
                map.setInfoWindowAdapter(new MapInfoWindowAdapter());
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        onBackPressed();
                    }
                });

                // moveCamera jumps straight to the pin at zoom 15 without animating.
                CameraPosition position = new CameraPosition.Builder().target(latLng).zoom(15).build();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                marker.showInfoWindow();

            } catch (NumberFormatException e) {
                // unparsable coordinates: the map is shown without a marker
            }
        }

    }


    public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * Inflated once and reused each time the window is drawn.
         */
        private final View myContentsView;

        public MapInfoWindowAdapter() {
            myContentsView = getLayoutInflater().inflate(R.layout.map_info_contents, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {

            TextView companyName = (TextView) myContentsView.findViewById(R.id.companyName);
            TextView companyDescription = (TextView) myContentsView.findViewById(R.id.companyDescription);

            companyName.setText(item.getBasicInfo().getCompanyName());
            if (item.getBasicInfo().getProfession() != null) {
                companyDescription.setText(item.getBasicInfo().getProfession());
            } else {
                companyDescription.setVisibility(View.GONE);
            }
            return myContentsView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Only used when getInfoWindow returns null.
            return null;
        }
    }
}
