/*
 * Stand-in for the Baidu map SDK's map view (its native renderer is not served): a plain view whose
 * map keeps camera, markers and projection in mapstandin.MapState.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

import mapstandin.MapState;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(new MapState(this));

    public MapView(Context context) {
        super(context);
    }

    public BaiduMap getMap() {
        return map;
    }
}
