/*
 * Stand-in for Google's map view (the real one needs Play services): a plain view whose map
 * keeps camera, markers and projection in mapstandin.MapState; the map is handed out once loaded.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

import mapstandin.MapState;

public class MapView extends FrameLayout {
    private final MapState state = new MapState(this);
    private final GoogleMap map = new GoogleMap(state);

    public MapView(Context context) {
        super(context);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        state.whenLoaded(() -> callback.onMapReady(map));
    }
}
