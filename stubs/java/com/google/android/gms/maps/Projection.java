// Stand-in for the Google Maps client library (not available here): turns a map point into pixels
// of the map view for the camera at the time it was made (web Mercator, the camera target at the
// view's centre).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    /** At zoom 0 the whole world is one tile this many dp wide. */
    private static final double WORLD_DP = 256d;

    private final CameraPosition camera;
    private final int widthPx;
    private final int heightPx;
    private final double worldPx;

    Projection(CameraPosition camera, int widthPx, int heightPx, float density) {
        this.camera = camera;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.worldPx = WORLD_DP * density * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double x = (worldX(location) - worldX(camera.target)) * worldPx + widthPx / 2d;
        double y = (worldY(location) - worldY(camera.target)) * worldPx + heightPx / 2d;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    /** From 0 at longitude -180 to 1 at 180. */
    private static double worldX(LatLng location) {
        return (location.longitude + 180d) / 360d;
    }

    /** From 0 at the top of the map to 1 at its bottom. */
    private static double worldY(LatLng location) {
        double radians = Math.toRadians(location.latitude);
        return 0.5d - Math.log(Math.tan(Math.PI / 4 + radians / 2)) / (2 * Math.PI);
    }
}
