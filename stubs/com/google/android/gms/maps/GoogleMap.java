// Stand-in for the maps SDK (not served here): keeps the markers it is given; renders nothing, so the camera has nowhere to move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<Marker>();
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
    }

    /**
     * The real GoogleMap has no getMarkers method.
     */
    public List<Marker> getMarkers() {
        return markers;
    }
}
