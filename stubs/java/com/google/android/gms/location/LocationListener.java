// Stand-in for the Google Play services location library (not available here): receives the fixes
// asked for with FusedLocationProviderApi.requestLocationUpdates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
