package com.syvonix.mop.plugins.maps.apis.map

import android.content.Context
import android.view.ViewGroup
import com.syvonix.lib.applet.sdk.event.helper.ExtFinEventHelper
import com.syvonix.mop.plugins.maps.location.LocationUtils
import com.syvonix.mop.plugins.maps.map.MapManager
import com.syvonix.mop.plugins.maps.map.amap.AmapController
import com.syvonix.mop.plugins.maps.map.baidu.BaiduController
import com.syvonix.mop.plugins.maps.map.google.GoogleController
import com.syvonix.mop.plugins.maps.map.tencent.TencentController
import org.json.JSONObject

/**
 * The page events of the map component: "insertMap" puts a map for params.mapId into the view the
 * page gives and registers its controller with MapManager; "removeMap" takes it off again. The
 * map's kind is the manifest meta-data [META_MAP_SDK]: "amap", "baidu", "google", else Tencent's.
 */
class MapEventHandler(private val context: Context) : ExtFinEventHelper.EventHandler {

    override fun onEvent(event: String, params: JSONObject, container: ViewGroup?): Boolean {
        // optString gives an empty id when params have no mapId.
        val mapId = params.optString("mapId")
        when (event) {
            EVENT_INSERT_MAP -> {
                // Without a view to hold the map, the event is left for other handlers.
                container ?: return false
                // Read on each insert. A missing or unlisted value gives Tencent's map.
                val map = when (mapSdk()) {
                    "amap" -> AmapController(context, mapId)
                    "baidu" -> BaiduController(context, mapId)
                    "google" -> GoogleController(context, mapId)
                    else -> TencentController(context, mapId)
                }
                container.addView(map.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Registered only after it is placed in the view, so removeMap can find it by
                // mapId.
                MapManager.INSTANCE.addMap(map)
            }
            // Taken even when no map exists for this mapId.
            EVENT_REMOVE_MAP -> MapManager.INSTANCE.removeMap(mapId)
            else -> return false
        }
        // Both events count as handled, so later handlers never see them.
        return true
    }

    private fun mapSdk(): String? = LocationUtils.metaData(context).getString(META_MAP_SDK)

    companion object {
        const val EVENT_INSERT_MAP = "insertMap"
        const val EVENT_REMOVE_MAP = "removeMap"
        const val META_MAP_SDK = "fin_mop_plugins_maps_map_sdk"
    }
}
