// Stand-in for the Google Maps client library (not available here): makes the camera moves the
// project asks for (a given position, a bounds to fit, zoom steps).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    /** At zoom 0 the whole world is one tile this many dp wide. */
    private static final double WORLD_DP = 256d;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                return position;
            }
        };
    }

    /**
     * Centres the bounds and picks the highest zoom at which they fit the map view less padding
     * pixels on every side (web Mercator, as map tiles are drawn).
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                double south = mercatorY(bounds.southwest.latitude);
                double north = mercatorY(bounds.northeast.latitude);
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                if (lngSpan < 0) {
                    lngSpan += 360d;
                }
                double widthDp = (widthPx - 2 * padding) / density;
                double heightDp = (heightPx - 2 * padding) / density;

                double lngZoom = log2(widthDp / WORLD_DP / (lngSpan / 360d));
                double latZoom = log2(heightDp / WORLD_DP / ((north - south) / (2 * Math.PI)));
                float zoom = clampZoom((float) Math.min(lngZoom, latZoom));

                LatLng center = new LatLng(latitudeOf((north + south) / 2),
                        bounds.southwest.longitude + lngSpan / 2);
                return new CameraPosition(center, zoom);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                return new CameraPosition(current.target, clampZoom(current.zoom + amount));
            }
        };
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + radians / 2));
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2d);
    }
}
