package gr.syroza.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Wraps the map. The map draws an info window as a picture, so its views can't be touched; this
 * layout passes the touches that fall on the shown info window to the real view instead, which
 * lets buttons inside it be clicked.
 */
public class MapWrapperLayout extends RelativeLayout {


    private GoogleMap map;
    // Distance in pixels from the marker's anchor point to the bottom edge of its info window.
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;


    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * @param map the map inside this layout
     * @param bottomOffsetPixels height in pixels between the marker's position and the bottom of
     *                           its info window
     */
    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }


    /**
     * Remembers the marker whose info window is being shown and the view drawn for it.
     */
    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
            // The info window is centred above the marker and ends bottomOffsetPixels above its
            // position, so shifting by that corner puts the touch in the window's own coordinates.
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            MotionEvent copy = MotionEvent.obtain(ev);
            copy.offsetLocation(-point.x + (infoWindow.getWidth() / 2),
                    -point.y + infoWindow.getHeight() + bottomOffsetPixels);
            handled = infoWindow.dispatchTouchEvent(copy);
            copy.recycle();
        }
        // A touch the info window does not take goes on to the map as usual.
        return handled || super.dispatchTouchEvent(ev);
    }
}
