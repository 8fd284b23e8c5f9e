/*
 * Wraps a new Baidu MapView as a MapInstance and calls onReady once Baidu reports that the map has
 * loaded.
 */
package com.syvonix.mop.plugins.maps.map.baidu

import android.content.Context
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapView
import com.syvonix.mop.plugins.maps.map.MapInstance

/**
 * A Baidu map on a page.
 */
class BaiduController(context: Context, mapId: String) : MapInstance(mapId, MapView(context)) {
    val map: BaiduMap = (view as MapView).map.apply { setOnMapLoadedCallback { onReady() } }
}
