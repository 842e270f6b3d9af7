// Stand-in for the Google Maps client library (not available here): the map's gesture switches,
// kept so that the host can read them.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean scrollGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }
}
