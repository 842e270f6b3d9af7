/*
 * Callbacks sent by GpsComponent: when the connection is made, and for each new location fix.
 */
package gr.syroza.components;

import android.location.Location;

public interface GpsHandler {
    void onLocationChanged(Location data);
    void onConnected();
}
