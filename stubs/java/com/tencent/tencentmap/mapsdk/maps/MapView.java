/*
 * Stand-in for the Tencent map SDK's map view (its native renderer is not served): a plain view whose
 * map keeps camera, markers and projection in mapstandin.MapState.
 */
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.widget.FrameLayout;

import mapstandin.MapState;

public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap(new MapState(this));

    public MapView(Context context) {
        super(context);
    }

    public TencentMap getMap() {
        return map;
    }
}
