// Stand-in for the Google Maps client library (not available here): a fragment that holds one
// GoogleMap. Nothing is rendered; its view is a plain FrameLayout.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private boolean laidOut;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * The map is handed over later on the main thread, never from inside this call, so the caller
     * finishes its own setup first. Every call gets the same map. After the first hand-over the map
     * reports its camera, as a device does once the map is laid out.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(requireContext().getApplicationContext(), this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
                if (!laidOut) {
                    laidOut = true;
                    map.reportCamera(map.getCameraPosition());
                }
            }
        });
    }

    /**
     * For the host (a test or a run): the map this fragment hands out, null before the first
     * getMapAsync.
     */
    public GoogleMap getGoogleMap() {
        return map;
    }
}
