// Stand-in for the maps SDK (not served here): a plain view that hands its map over at once and draws no tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    /**
     * Calls back at once on this thread, while the real MapView calls back later, once the map is
     * ready.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
