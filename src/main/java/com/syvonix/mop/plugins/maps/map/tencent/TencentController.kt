/*
 * Wraps a new Tencent MapView as a MapInstance and calls onReady from the callback Tencent runs
 * once the map has loaded.
 */
package com.syvonix.mop.plugins.maps.map.tencent

import android.content.Context
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.syvonix.mop.plugins.maps.map.MapInstance

/**
 * A Tencent map on a page.
 */
class TencentController(context: Context, mapId: String) : MapInstance(mapId, MapView(context)) {
    val map: TencentMap = (view as MapView).map.apply { addOnMapLoadedCallback { onReady() } }
}
