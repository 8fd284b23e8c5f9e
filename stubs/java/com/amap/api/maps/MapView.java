/*
 * Stand-in for the AMap SDK's map view (its native renderer is not served): a plain view whose
 * map keeps camera, markers and projection in mapstandin.MapState.
 */
package com.amap.api.maps;

import android.content.Context;
import android.widget.FrameLayout;

import mapstandin.MapState;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(new MapState(this));

    public MapView(Context context) {
        super(context);
    }

    public AMap getMap() {
        return map;
    }
}
