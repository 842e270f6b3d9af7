// Stand-in for the Google Maps client library (not available here): a camera move made by
// CameraUpdateFactory and carried out by GoogleMap.moveCamera / animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * Works out where the camera ends up, from where it is now and the size of the map view in
     * pixels.
     */
    abstract CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
}
