// Stand-in for the Google Maps client library (not available here): the callback that receives the
// map once SupportMapFragment has it ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
