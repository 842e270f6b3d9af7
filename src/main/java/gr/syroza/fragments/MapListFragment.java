/*
 * Places search results on a Google map, one marker per item with coordinates, and opens a detail
 * screen when a marker's info window is tapped. onActivityCreated requests the map and keeps only
 * items whose PosX and PosY are non-null and non-empty; onMapReady then adds markers, installs the
 * info-window adapter and click listener, and positions the camera. A marker's title is its item's
 * index in filteredItems, and both the info window and the click handler parse it back to find the
 * item. With a focus item the camera zooms to it and opens its info window; without one it fits
 * all markers.
 */
package gr.syroza.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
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
import gr.syroza.models.other.SearchItem;
import gr.syroza.utils.Constants;
import gr.syroza.utils.Util;

import java.util.ArrayList;

public class MapListFragment extends Fragment implements OnMapReadyCallback{

	private static final String TAG = "MapListFragment";
	private SupportMapFragment mapFragment;
	private View rootView;
	private GoogleMap map;
	private Marker focusMarker;
	/**
	 * Items with both coordinate strings non-null and non-empty; marker titles index this list.
	 */
	private ArrayList<SearchItem> filteredItems;
	/**
	 * Item to centre on, or null to fit all markers.
	 */
	SearchItem focusItem;
	
	/**
	 * Both values go into the arguments as Serializable; focus may be null.
	 */
	public static MapListFragment newInstance(ArrayList<SearchItem> items, SearchItem focus) {
		MapListFragment f = new MapListFragment();
		
		Bundle args = new Bundle();
		args.putSerializable("items", items);
		args.putSerializable("focus", focus);
		f.setArguments(args);
		
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    
		rootView = inflater.inflate(R.layout.map_fragment, container, false);
	    return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The map is a child fragment found by R.id.map in map_fragment's layout; getMapAsync
		// delivers it to onMapReady.
		mapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
		
		ArrayList<SearchItem> items = (ArrayList<SearchItem>) getArguments().getSerializable("items");
		filteredItems = new ArrayList<SearchItem>();
		// Text that is present but not a number passes this filter and is dropped later when
		// parsing fails in onMapReady.
		for (SearchItem item : items)
			if (item.getPosX() != null && item.getPosY() != null)
				if (item.getPosX().length() > 0 && item.getPosY().length() > 0)
					filteredItems.add(item);
		
		focusItem = (SearchItem) getArguments().getSerializable("focus");
		
	}
	
	/**
	 * One inflated view serves every marker: getInfoWindow rewrites its texts and returns it, and
	 * a non-null getInfoWindow result is used as the whole window, so getInfoContents is not
	 * consulted.
	 */
	public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	    
		private final View myContentsView;

        public MapInfoWindowAdapter(){

            myContentsView = getActivity().getLayoutInflater().inflate(R.layout.map_info_contents, null);

        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            
            TextView tvCompanyName = (TextView)myContentsView.findViewById(R.id.companyName);
            TextView tvCompanyDescription = (TextView)myContentsView.findViewById(R.id.companyDescription);
            // The title is the item's index in filteredItems, set when the marker was added.
            int itemNo = Integer.parseInt(marker.getTitle());
            tvCompanyName.setText(filteredItems.get(itemNo).getCompanyName());
            // Shows the description when present and non-empty, otherwise the categories.
            if (filteredItems.get(itemNo).getCompanyDescr() != null && filteredItems.get(itemNo).getCompanyDescr().length() != 0)
            	tvCompanyDescription.setText(filteredItems.get(itemNo).getCompanyDescr());
            else
            	tvCompanyDescription.setText(filteredItems.get(itemNo).getCategories());
            
            return myContentsView;
        }

    }

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
  	  	// Needs a location permission already granted; otherwise the Maps API throws
  	  	// SecurityException. Without it the listings are shown alone.
  	  	if (Util.isLocationAllowed(getActivity())) {
  	  	    this.map.setMyLocationEnabled(true);
  	  	}

  	  	LatLngBounds.Builder builder = new LatLngBounds.Builder();
  	  	// Both icons are scaled to a 35dp square; the gold advertiser pin is scaled without
  	  	// filtering, the plain one with it.
  	  	int markerSize = (int) Util.convertDpToPixel(35, getActivity());
  	  	
  	  	//Load Icons
  	  	Bitmap bmpMarker = BitmapFactory.decodeResource(getResources(), R.drawable.pin_shadow);
  	  	Bitmap bmpMarkerScaled = Bitmap.createScaledBitmap(bmpMarker, markerSize, markerSize, true);
  	  	Bitmap bmpGoldMarker = BitmapFactory.decodeResource(getResources(), R.drawable.pin_gold_shadow);
  	  	Bitmap bmpGoldMarkerScaled = Bitmap.createScaledBitmap(bmpGoldMarker, markerSize, markerSize, false);

  	  	// Counts the placed markers. Its final value decides whether the camera moves; each
  	  	// marker's title is its item's index in filteredItems.
  	  	int markerCount = 0;
  	  	
  	  	//Add markers to map
  	  	for(SearchItem item : filteredItems)
		{
			// An unparseable coordinate is only logged. That item gets no marker, and markerCount
			// does not advance; later titles still index filteredItems.
			try {
				if (item.getPosX() != null && item.getPosY() != null &&
						item.getPosX().length() > 0 && item.getPosY().length() > 0)
				{
					// PosY is read as the latitude and PosX as the longitude.
					double latitude = Double.parseDouble(item.getPosY());
					double longitude = Double.parseDouble(item.getPosX());
					Log.d(TAG, "Name: " + item.getCompanyName() + " lat: " + latitude + " lon: " + longitude);
					LatLng latLng = new LatLng(latitude, longitude);
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(latLng);

					// indexOf returns the first element equal to item, which is this loop's item
					// unless an equal one sits earlier.
					markerOptions.title(filteredItems.indexOf(item)+"");
					if(item.getType().equals(Constants.ItemType.ADVERTISER.getType()))
						markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bmpGoldMarkerScaled));
					else
						markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bmpMarkerScaled));

					// The focus is the same instance while the arguments were never parcelled;
					// after a recreation it is a copy, so an item with the same URID counts too.
					if(item == focusItem || (focusItem != null && item.getURID() != null && item.getURID().equals(focusItem.getURID())))
						focusMarker = map.addMarker(markerOptions);
					else
						map.addMarker(markerOptions);
					// Only placed markers widen the bounds used for the fit-all camera.
					builder.include(latLng);
					markerCount++;
				}
				else
				{
					Log.d(TAG, "NO LOCATION: Name: " + item.getCompanyName());
				}

			} catch (NumberFormatException e) {
				Log.d(TAG, "NumberFormatException");
			}

		}

  	  	MapInfoWindowAdapter mapInfoWindowAdapter = new MapInfoWindowAdapter();
  	  	this.map.setInfoWindowAdapter(mapInfoWindowAdapter);
  	  	
  	  	this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// Recovers the item from the title index, as the info window does.
				int id = Integer.parseInt(marker.getTitle());
	  			Intent intent = new Intent(getActivity(), DetailScreenActivity.class);
	  			intent.putExtra("URID", filteredItems.get(id).getURID());

				// Score stays 1 when missing, empty or unparseable. Example: an ADVERTISER with
				// score "3" opens as LIGHT_ADVERTISER_TYPE; with "1" or "x" it opens with its own
				// type.
				int scoreInt = 1;
				if(filteredItems.get(id).getScore()!=null && filteredItems.get(id).getScore().length()>0)
				{
					Log.d(TAG, "score if");
					try {
						scoreInt = Integer.parseInt(filteredItems.get(id).getScore());
						Log.d(TAG, "score parsed " + scoreInt);
					} catch (NumberFormatException e) {
						Log.d(TAG, "score failed to parse");
					}
				}
				if (filteredItems.get(id).getType().equalsIgnoreCase("ADVERTISER") && scoreInt > 1) {
					intent.putExtra("type", "LIGHT_ADVERTISER_TYPE");
					Log.d(TAG, "Details with type LIGHT_ADVERTISER_TYPE and score " + filteredItems.get(id).getScore());
				}
				else {
					intent.putExtra("type", filteredItems.get(id).getType());
					Log.d(TAG, "Details with type " + filteredItems.get(id).getType() + " and score " + filteredItems.get(id).getScore());
				}

	  			// The detail screen receives URID, type, postcode and street as extras.
	  			intent.putExtra("postcode", filteredItems.get(id).getAddress_PostCode());
	  			intent.putExtra("street", filteredItems.get(id).getAddress_Street());
	  			startActivity(intent);
			}
		});
  	  	
  	  	// markerCount > 0 guards builder.build(), which throws when no point was included. Without a
  	  	// focus item, the camera fits all markers with 50dp padding.
  	  	if (focusItem == null && markerCount > 0)
  	  	{
  	  		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), (int) Util.convertDpToPixel(50, getActivity()));
  			this.map.moveCamera(cu);
  	  	}
  	  	else if (focusItem != null && markerCount > 0)
  	  	{
  	  		// The target comes from the focus item's own coordinates, so it is centred at zoom 15
  	  		// even without its own marker; a parse failure leaves the camera where it was.
  	  		if (focusItem.getPosX() != null && focusItem.getPosY() != null &&
					focusItem.getPosX().length() > 0 && focusItem.getPosY().length() > 0)
  	  		{
  	  			try {
  	  				double latitude = Double.parseDouble(focusItem.getPosY());
  	  				double longitude = Double.parseDouble(focusItem.getPosX());
  	  				LatLng latLng = new LatLng(latitude, longitude);
  	  				MarkerOptions markerOptions = new MarkerOptions();
  	  				markerOptions.position(latLng);
  	  				CameraPosition cp = new CameraPosition.Builder()
  	  									.target(latLng)
  	  									.zoom(15)
  	  									.build();
  	  				map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
  	  				// focusMarker is set only when an item matched the focus during marker
  	  				// placement.
  	  				if (focusMarker != null)
  	  					focusMarker.showInfoWindow();
  	  			} catch (NumberFormatException nfe) {
  	  				
  	  			}
  	  			
  	  		}
  	  	}
  	  
	}
	
}
