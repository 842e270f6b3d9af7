// Stand-in for the Google Maps client library (not available here): a map with no renderer. It
// keeps what the project hands it (markers, camera, listeners, info-window adapter, my-location
// flag, gesture settings) so that the host, a test or a run, can read it, and it offers the
// user's taps (clickMarker, clickInfoWindow) that fire the registered listeners.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface InfoWindowAdapter {

        /** A view for the whole window, or null to be asked for just the contents. */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {

        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {

        void onFinish();

        void onCancel();
    }

    private final Context context;
    private final SupportMapFragment fragment;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraChangeListener onCameraChangeListener;

    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(Context context, SupportMapFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Removes every marker, and with them the open info window. Listeners and settings stay.
     */
    public void clear() {
        hideInfoWindow();
        markers.clear();
    }

    /**
     * The my-location layer needs a location permission already granted, as on a device.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return onInfoWindowClickListener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public OnCameraChangeListener getOnCameraChangeListener() {
        return onCameraChangeListener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        int[] size = getViewSize();
        float density = context.getResources().getDisplayMetrics().density;
        setCameraPosition(update.apply(cameraPosition, size[0], size[1], density));
    }

    /** Screen pixels of the map view for the camera as it is now. */
    public Projection getProjection() {
        int[] size = getViewSize();
        return new Projection(cameraPosition, size[0], size[1], context.getResources().getDisplayMetrics().density);
    }

    /**
     * Width and height of the map view in pixels. Before its first layout the view has no size; it
     * is then taken to fill the screen.
     */
    private int[] getViewSize() {
        View view = fragment.getView();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            return new int[] {view.getWidth(), view.getHeight()};
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * With nothing drawn there is nothing to animate: the camera is moved at once and the callback,
     * when given, is told the move has finished.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void setCameraPosition(CameraPosition position) {
        cameraPosition = position;
        reportCamera(position);
    }

    /**
     * As on a device, the camera-change listener hears a position on the main thread after the call
     * that moved the camera has returned, so a listener set right after the move hears it too.
     * SupportMapFragment also calls this once the map is ready, as the first layout does.
     */
    void reportCamera(final CameraPosition position) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The view the adapter gave for the open info window, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /**
     * The user taps a marker: the camera centres on it and its info window opens.
     */
    public void clickMarker(Marker marker) {
        setCameraPosition(new CameraPosition(marker.getPosition(), cameraPosition.zoom));
        marker.showInfoWindow();
    }

    /**
     * The user taps the open info window. Does nothing when no window is open.
     */
    public void clickInfoWindow() {
        if (infoWindowMarker != null && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    /**
     * Called by Marker.showInfoWindow. Only one window is open at a time; the adapter is asked for
     * the whole window first, then for its contents. With no adapter, or neither view given, no
     * view is kept.
     */
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        infoWindowMarker = marker;
        infoWindowView = null;
        if (infoWindowAdapter != null) {
            infoWindowView = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindowView == null) {
                infoWindowView = infoWindowAdapter.getInfoContents(marker);
            }
        }
        // The window is sized and laid out as for drawing, at its own wished size.
        if (infoWindowView != null) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            infoWindowView.measure(unspecified, unspecified);
            infoWindowView.layout(0, 0, infoWindowView.getMeasuredWidth(), infoWindowView.getMeasuredHeight());
        }
    }

    /** Called by Marker.hideInfoWindow. */
    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            hideInfoWindow();
        }
    }

    private void hideInfoWindow() {
        infoWindowMarker = null;
        infoWindowView = null;
    }

    /** Called by Marker.remove. */
    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
    }
}
