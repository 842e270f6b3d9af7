/*
 * Lets the user pick a location by moving a map, then returns the map centre's latitude and
 * longitude as strings with RESULT_OK. The starting point comes from the "lat" and "lon" extras.
 * Once the map is ready, each camera change stores the new centre and looks up its address for
 * display. Touches are intercepted before the map sees them: a quick double tap zooms in, and two
 * or more fingers go to a ScaleGestureDetector whose listener drives the zoom itself, since the
 * map's own zoom gestures are turned off.
 */
package gr.syroza.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import gr.syroza.R;
import gr.syroza.utils.MapWrapperLayout;
import gr.syroza.utils.Util;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ChangeLocationActivity extends BaseActivity implements OnMapReadyCallback {

    private static final String TAG = "ChangeLocationActivity";

    private MapWrapperLayout mapWrapper;
    private double newLat;
    private double newLon;
    private TextView addressView;
    private String lat;
    private String lon;
    private GoogleMap map;
    private Button confirmButton;

    private ScaleGestureDetector gestureDetector;
    /**
     * Event time of the last applied pinch step, used to apply at most one step every 50 ms.
     */
    private long lastZoomTime = 0l;
    /**
     * Span at the last applied pinch step. A value of -1 means the current pinch has not recorded
     * one yet.
     */
    private float lastSpan = -1f;
    private int tapCount;
    private long firstClick = 0;
    private long lastClick;
    /**
     * Number of fingers currently down, counted from the action codes in dispatchTouchEvent.
     */
    private int fingers;

    @SuppressWarnings("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_location_activity);
        tapCount = 0;
        fingers = 0;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lat = extras.getString("lat");
            lon = extras.getString("lon");
        }

        mapWrapper = (MapWrapperLayout) findViewById(R.id.mapWrapper);
        addressView = (TextView) findViewById(R.id.address);
        confirmButton = (Button) findViewById(R.id.confirm);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // The values are the last camera centre seen. If no camera change ever happened
                // they are still 0.0 and are returned as "0.0".
                returnIntent.putExtra("lon", newLon+"");
                returnIntent.putExtra("lat", newLat+"");
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Until onMapReady there is no map to zoom or scroll.
        if (map == null) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A tap more than 300 ms after the first tap starts a new sequence. Example: taps
                // at 0 and 200 ms reach a count of 2 and zoom in. A third tap at 250 ms makes 3
                // and does nothing. A tap at 400 ms resets the count to 1 with a new first time.
                if (firstClick != 0 && System.currentTimeMillis() - firstClick > 300) {
                    tapCount = 0;
                }
                tapCount++;
                if (tapCount == 1) {
                    firstClick = System.currentTimeMillis();
                } else if (tapCount == 2) {
                    lastClick = System.currentTimeMillis();
                    if (lastClick - firstClick < 300) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomIn();
                        map.animateCamera(cameraUpdate,400,null);
                    }
                }
                // Set to 1 rather than incremented, because ACTION_DOWN always begins a new
                // gesture.
                fingers=1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                fingers++;
                break;
            case MotionEvent.ACTION_UP:
                fingers=0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                fingers--;
                break;
        }

        // Scrolling is turned off while two or more fingers are down and turned back on only when
        // all are up. With exactly one finger it keeps its last state, so lifting one of two
        // fingers does not resume panning.
        if( fingers > 1 ){
            map.getUiSettings().setScrollGesturesEnabled(false);

        }else if( fingers < 1 ){
            map.getUiSettings().setScrollGesturesEnabled(true);

        }

        // Multi-finger events go only to the scale detector and never reach the map. Single-finger
        // events pass through as usual.
        if (fingers > 1) {
            return gestureDetector.onTouchEvent(ev);

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Turns the span ratio into zoom levels with a base-1.55 logarithm. A change from 200 to 310
     * pixels gives +1 level, and from 200 to 100 gives about -1.58.
     */
    private float getZoomValue(float currentSpan, float lastSpan) {
        double value = (Math.log(currentSpan / lastSpan) / Math.log(1.55d));
        return (float) value;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Map zoom gestures are off, so only the pinch handling below and the double tap change
        // the zoom.
        map.getUiSettings().setZoomGesturesEnabled(false);
        gestureDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                // The first scale event of a pinch only records its span, which gives a zoom of 0
                // for that step.
                if (lastSpan == -1) {
                    lastSpan = detector.getCurrentSpan();
                }
                // Steps less than 50 ms apart are skipped without updating lastSpan, so the
                // skipped movement is folded into the next applied step.
                if (detector.getEventTime() - lastZoomTime >= 50l) {
                    lastZoomTime = detector.getEventTime();
                    map.animateCamera(CameraUpdateFactory.zoomBy(getZoomValue(detector.getCurrentSpan(), lastSpan)), 50, null);
                    lastSpan = detector.getCurrentSpan();
                }
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // lastSpan is reset at both start and end so that each pinch measures from its own
                // first span.
                lastSpan = -1;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                lastSpan = -1;
            }
        });

        double topPadding = Util.convertDpToPixel(12, this);
        double bottomPadding = Util.convertDpToPixel(35, this);

        mapWrapper.init(map, (int)(topPadding+bottomPadding));

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        int markerSize = (int)Util.convertDpToPixel(35, this);
        final Bitmap smallMarker = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_shadow), markerSize, markerSize, true);

        // If either coordinate is missing, no marker, camera move or camera listener is set up. A
        // coordinate that fails to parse throws into the catch below and skips the same steps.
        if (lat != null && lon != null) {
            try {
                LatLng center = new LatLng(Double.parseDouble(lat),
                        Double.parseDouble(lon));
                MarkerOptions opts = new MarkerOptions();
                opts.position(center);
                opts.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
                map.addMarker(opts);
                builder.include(opts.getPosition());


                // Centres the map on the given point at zoom level 15 before any listener is
                // attached.
                map.moveCamera(CameraUpdateFactory
                        .newCameraPosition(new CameraPosition.Builder()
                                .target(center).zoom(15).build()));

                // Removes all markers, including the one just added. The camera position set above
                // stays.
                map.clear();

                SharedPreferences settings = getSharedPreferences("SETTINGS_SHARED_PREFERENCES", MODE_PRIVATE);
                // The geocoder uses the language saved under the locale key in these preferences,
                // with "el" as the default.
                String lang = settings.getString(getString(R.string.locale), "el");

                final Geocoder geocoder = new Geocoder(this, new Locale(lang));

                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(final CameraPosition cameraPosition) {

                        // Kept in fields so that the confirm button returns the latest centre.
                        newLon = cameraPosition.target.longitude;
                        newLat = cameraPosition.target.latitude;

                        // Looks up one address on every camera change, off the main thread and in
                        // order; the text is set back on the main thread. An IOException is only
                        // logged and leaves the previous text shown.
                        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    List<Address> geocodes = geocoder.getFromLocation(cameraPosition.target.latitude,
                                            cameraPosition.target.longitude, 1);
                                    final String location;
                                    // Only the first result's first address line is shown. When
                                    // there is no result, the unknown-address text is shown.
                                    if (geocodes != null && geocodes.size() > 0) {
                                        final Address address = geocodes.get(0);
                                        location = address.getAddressLine(0);
                                        Log.d(TAG, location);
                                    } else {
                                        location = getString(R.string.unknown_address);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            addressView.setText(location);
                                        }
                                    });

                                } catch (IOException e) {
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                        });

                    }
                });

            } catch (Exception e) {

            }
        }

    }
}
