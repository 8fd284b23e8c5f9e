/*
 * Wraps a new AMap MapView as a MapInstance and calls onReady once AMap reports that the map has
 * loaded.
 */
package com.syvonix.mop.plugins.maps.map.amap

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.syvonix.mop.plugins.maps.map.MapInstance

/**
 * An AMap map on a page.
 */
class AmapController(context: Context, mapId: String) : MapInstance(mapId, MapView(context)) {
    val map: AMap = (view as MapView).map.apply { setOnMapLoadedListener { onReady() } }
}
