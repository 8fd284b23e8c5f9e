/*
 * Serves the one host API, "invokeMapTask", by routing each request to an existing map instance
 * and running a named map operation on it. invoke looks up the map by "mapId" in the MapManager
 * singleton, checks that it is ready, and wraps it in a vendor-specific MapTask for AMap, Baidu,
 * Google or Tencent. dispatchAction then picks a helper by "eventName". Each helper reads its
 * fields from the "data" object, applies defaults or fails early on malformed input, and passes
 * the values and the same callback to the controller. The event handler is registered in onCreate
 * and unregistered in onDestroy, which also destroys the MapManager maps.
 */
package com.syvonix.mop.plugins.maps.apis.map

import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.api.apiFail
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.sdk.event.helper.ExtFinEventHelper
import com.syvonix.mop.plugins.maps.map.MapController
import com.syvonix.mop.plugins.maps.map.MapManager
import com.syvonix.mop.plugins.maps.map.MapTask
import com.syvonix.mop.plugins.maps.map.MapTypes
import com.syvonix.mop.plugins.maps.map.amap.AmapController
import com.syvonix.mop.plugins.maps.map.amap.AmapTask
import com.syvonix.mop.plugins.maps.map.baidu.BaiduController
import com.syvonix.mop.plugins.maps.map.baidu.BaiduTask
import com.syvonix.mop.plugins.maps.map.google.GoogleController
import com.syvonix.mop.plugins.maps.map.google.GoogleTask
import com.syvonix.mop.plugins.maps.map.tencent.TencentController
import com.syvonix.mop.plugins.maps.map.tencent.TencentTask
import com.syvonix.mop.plugins.maps.map.model.LatLng
import com.syvonix.mop.plugins.maps.map.model.Marker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

class MapPlugin constructor(private val host: Host) : BaseApi(host.activity) {
    /**
     * Built on first access, which is normally the registration in onCreate, so onDestroy
     * unregisters that same instance.
     */
    private val mapEventHandler: MapEventHandler by lazy {
        MapEventHandler(context)
    }

    /**
     * Used only by addMarkers to turn the "markers" JSON array into Marker objects.
     */
    private val gson: Gson by lazy { Gson() }

    /**
     * Only this one name is exposed, so every map operation arrives through invoke and is told
     * apart by the "eventName" field.
     */
    override fun apis(): Array<String> {
        return arrayOf(
            API_INVOKE_MAP_TASK
        )
    }

    override fun onCreate() {
        ExtFinEventHelper.registerEventHandler(mapEventHandler)
    }

    /**
     * Unregisters the handler before destroying the managed maps, so events stop reaching the
     * handler first.
     */
    override fun onDestroy() {
        ExtFinEventHelper.unregisterEventHandler(mapEventHandler)
        MapManager.INSTANCE.destroy()
    }

    /**
     * Fails at once with "mapId does not exist" when MapManager has no map for the id, and with
     * "map not ready" when the map is not ready, so dispatchAction only ever sees a ready map. A
     * missing "data" object becomes an empty JSONObject, so each helper falls back to its own
     * defaults instead of failing on null.
     */
    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        val mapId = param.optString("mapId")
        val mapInstance = MapManager.INSTANCE.getMap(mapId)
        if (mapInstance != null) {
            if (mapInstance.isReady()) {
                val eventName = param.optString("eventName")
                val data = param.optJSONObject("data") ?: JSONObject()
                // MapTypes checks run in order, and anything not matched as AMap, Baidu or Google
                // is cast to TencentController. This relies on every registered map being one of
                // the four kinds.
                val controller: MapTask = if (MapTypes.isAmap(mapInstance)) {
                    // The cast of context to FragmentActivity assumes that the host activity is a
                    // FragmentActivity; any other activity type throws ClassCastException here and
                    // in the three sibling branches.
                    AmapTask(
                        context as FragmentActivity,
                        mapId,
                        mapInstance as AmapController,
                        event,
                        callback
                    )
                } else if (MapTypes.isBaidu(mapInstance)) {
                    BaiduTask(
                        context as FragmentActivity,
                        mapId,
                        mapInstance as BaiduController,
                        event,
                        callback
                    )
                } else if (MapTypes.isGoogle(mapInstance)) {
                    GoogleTask(
                        context as FragmentActivity,
                        mapId,
                        mapInstance as GoogleController,
                        event,
                        callback
                    )
                } else {
                    TencentTask(
                        context as FragmentActivity,
                        mapId,
                        mapInstance as TencentController,
                        event,
                        callback
                    )
                }
                // The failure paths use the incoming event name, while dispatchAction reports an
                // unsupported operation under eventName itself.
                dispatchAction(controller, eventName, data, callback)
            } else {
                callback.onFail(apiFail(event, "map not ready"))
            }
        } else {
            callback.onFail(apiFail(event, "mapId does not exist"))
        }
    }

    private fun dispatchAction(
        controller: MapController,
        eventName: String,
        data: JSONObject,
        callback: ICallback
    ) {
        // Each branch is responsible for completing the callback, either directly or through the
        // controller; an unknown eventName fails.
        when (eventName) {
            "includePoints" -> includePoints(controller, data, callback)
            "toScreenLocation" -> toScreenLocation(controller, callback)
            "fromScreenLocation" -> fromScreenLocation(controller, callback)
            "translateMarker" -> translateMarker(eventName, controller, data, callback)
            "moveToLocation" -> moveToLocation(controller, data, callback)
            "setCenterOffset" -> setCenterOffset(eventName, controller, data, callback)
            "getScale" -> getScale(controller, callback)
            "getRegion" -> getRegion(controller, callback)
            "getRotate" -> getRotate(controller, callback)
            "getSkew" -> getSkew(controller, callback)
            "getCenterLocation" -> getCenterLocation(controller, data, callback)
            "setLocMarkerIcon" -> setLocMarkerIcon(host, controller, data, callback)
            "addMarkers" -> addMarkers(eventName, controller, data, callback)
            "removeMarkers" -> removeMarkers(eventName, controller, data, callback)
            "initMarkerCluster" -> initMarkerCluster(controller, data, callback)
            "moveAlong" -> moveAlong(eventName, controller, data, callback)
            "openMapApp" -> openMapApp(controller, data, callback)
            else -> callback.onFail(apiFail(eventName, "eventName is not supported"))
        }
    }

    private fun translateMarker(
        eventName: String,
        controller: MapController,
        data: JSONObject,
        callback: ICallback
    ) {
        // getString followed by toLong accepts the id either as a JSON number or as a numeric
        // string, so 42 and "42" both give 42L. A value such as 4.5 or "abc" fails the call. A
        // missing or null markerId is passed on as null.
        val markerId: Long? = if (!data.isNull("markerId")) {
            try {
                data.getString("markerId").toLong()
            } catch (e: Exception) {
                callback.onFail(apiFail(eventName, "markerId should be Long"))
                return
            }
        } else null

        // A missing or non-object destination fails the call. Inside it, a missing coordinate
        // falls back to 0.0.
        val destination = data.optJSONObject("destination")
            ?: return callback.onFail(apiFail(eventName, "destination should be Object"))
        val latLng = LatLng(
            destination.optDouble(LATITUDE, DEFAULT_VALUE),
            destination.optDouble(LONGITUDE, DEFAULT_VALUE)
        )

        // Defaults when absent: autoRotate false, rotate 0.0, moveWithRotate false, duration 1000.
        controller.translateMarker(
            markerId,
            latLng,
            data.optBoolean("autoRotate"),
            data.optDouble("rotate", DEFAULT_VALUE),
            data.optBoolean("moveWithRotate"),
            data.optInt("duration", 1000),
            callback
        )
    }

    private fun includePoints(controller: MapController, data: JSONObject, callback: ICallback) {
        val list = ArrayList<LatLng>()
        // Null entries in "points" are skipped. An entry that is not an object throws out of
        // getJSONObject. optDouble without a fallback yields NaN for a missing coordinate.
        data.optJSONArray("points")?.let { it ->
            for (i in 0 until it.length()) {
                if (!it.isNull(i)) {
                    val value = it.getJSONObject(i)
                    list.add(
                        LatLng(
                            value.optDouble(LATITUDE),
                            value.optDouble(LONGITUDE)
                        )
                    )
                }
            }
        }

        // Padding is read as four ints in array order, and missing slots read as 0, so [10, 20]
        // becomes [10, 20, 0, 0]. When "padding" is absent or not an array, null is passed on.
        var padding =
            data.optJSONArray("padding")?.let {
                arrayOf(it.optInt(0), it.optInt(1), it.optInt(2), it.optInt(3))
            }
        controller.includePoints(list, padding, callback)
    }

    private fun initMarkerCluster(controller: MapController, data: JSONObject, callback: ICallback) {
        // Defaults when absent: default style enabled, zoom on click enabled, grid size 60.
        controller.initMarkerCluster(
            data.optBoolean("enableDefaultStyle", true),
            data.optBoolean("zoomOnClick", true),
            data.optInt("gridSize", 60),
            callback
        )
    }

    private fun toScreenLocation(controller: MapController, callback: ICallback) {
        controller.toScreenLocation(callback)
    }

    private fun fromScreenLocation(controller: MapController, callback: ICallback) {
        controller.fromScreenLocation(callback)
    }

    private fun setLocMarkerIcon(
        host: Host,
        controller: MapController,
        data: JSONObject,
        callback: ICallback
    ) {
        val iconPath = data.optString("iconPath")
        controller.setLocMarkerIcon(host, iconPath, callback)
    }

    private fun moveToLocation(
        controller: MapController,
        data: JSONObject,
        callback: ICallback
    ) {
        // has() decides presence, so an absent key is passed as null, while a present but
        // non-numeric value becomes 0.0. The controller takes longitude before latitude.
        controller.moveToLocation(
            if (data.has("longitude")) data.optDouble("longitude", DEFAULT_VALUE) else null,
            if (data.has("latitude")) data.optDouble("latitude", DEFAULT_VALUE) else null,
            callback
        )
    }

    private fun moveAlong(
        eventName: String,
        controller: MapController,
        data: JSONObject,
        callback: ICallback
    ) {
        // Parses markerId by the same rules as translateMarker.
        val markerId: Long? = if (!data.isNull("markerId")) {
            try {
                data.getString("markerId").toLong()
            } catch (e: Exception) {
                callback.onFail(apiFail(eventName, "markerId should be Long"))
                return
            }
        } else null

        // Builds the path the same way includePoints builds its points. An absent "path" produces
        // an empty list rather than a failure.
        val path = ArrayList<LatLng>()
        data.optJSONArray("path")?.let { it ->
            for (i in 0 until it.length()) {
                if (!it.isNull(i)) {
                    val value = it.getJSONObject(i)
                    path.add(LatLng(value.optDouble(LATITUDE), value.optDouble(LONGITUDE)))
                }
            }
        }
        // autoRotate defaults to true here, unlike translateMarker, and an absent duration is
        // passed as 0.
        controller.moveAlong(
            markerId,
            path,
            data.optBoolean("autoRotate", true),
            data.optInt("duration"),
            callback
        )
    }

    private fun setCenterOffset(
        eventName: String,
        controller: MapController,
        data: JSONObject,
        callback: ICallback
    ) {
        // getJSONArray throws when "offset" is missing or not an array, and that is turned into
        // the failure below. Missing elements default to 0.5, so [0.3] becomes [0.3, 0.5].
        val centerOffset = try {
            val offset = data.getJSONArray("offset")
            val pointXPercent = offset.optDouble(0, 0.5)
            val pointYPercent = offset.optDouble(1, 0.5)

            arrayOf(pointXPercent, pointYPercent)
        } catch (e: Exception) {
            callback.onFail(
                apiFail(
                    eventName,
                    "offset should be Array.<number>"
                )
            )
            return
        }
        controller.setCenterOffset(centerOffset, callback)
    }

    private fun getScale(controller: MapController, callback: ICallback) {
        controller.getScale(callback)
    }

    private fun getRegion(controller: MapController, callback: ICallback) {
        controller.getRegion(callback)
    }

    private fun getRotate(controller: MapController, callback: ICallback) {
        controller.getRotate(callback)
    }

    private fun getSkew(controller: MapController, callback: ICallback) {
        controller.getSkew(callback)
    }

    private fun openMapApp(controller: MapController, data: JSONObject, callback: ICallback) {
        // Coordinates use optDouble without a fallback, so absent values are passed as NaN.
        controller.openMapApp(
            data.optDouble(LONGITUDE),
            data.optDouble(LATITUDE),
            data.optString("destination"),
            callback
        )
    }

    private fun addMarkers(
        eventName: String,
        controller: MapController,
        data: JSONObject,
        callback: ICallback
    ) {
        // clear defaults to false when absent.
        val clear = data.optBoolean("clear")
        // An absent or non-array "markers" leaves markerList null and fails with "markers is
        // null". A Gson parse error fails with the exception text and returns before the
        // controller is called.
        val markerList: List<Marker>? = data.optJSONArray("markers")?.let {
            try {
                gson.fromJson(it.toString(), MarkerListToken().type)
            } catch (e: Exception) {
                callback.onFail(apiFail(eventName, "json parse error:$e"))
                return
            }
        }
        if (markerList == null) {
            callback.onFail(apiFail(eventName, "markers is null"))
        } else {
            controller.addMarkers(markerList, clear, callback)
        }
    }

    private fun removeMarkers(
        eventName: String,
        controller: MapController,
        data: JSONObject,
        callback: ICallback
    ) {
        // A missing or non-array "markerIds" fails the call.
        val markerIds = data.optJSONArray("markerIds")
            ?: return callback.onFail(apiFail(eventName, "markerIds should be Array"))
        // The output array keeps the input positions. Null entries stay null, so ["12", null]
        // becomes [12, null]. A single unparseable id fails the whole call, and nothing is passed
        // to the controller.
        val ids = arrayOfNulls<Long>(markerIds.length())
        for (i in ids.indices) {
            val id: Long? = if (!markerIds.isNull(i)) {
                try {
                    markerIds.getString(i).toLong()
                } catch (e: Exception) {
                    callback.onFail(apiFail(eventName, "markerId should be Long"))
                    return
                }
            } else null
            ids[i] = id
        }
        controller.removeMarkers(ids, callback)
    }

    private fun getCenterLocation(controller: MapController, data: JSONObject, callback: ICallback) {
        controller.setMarkerIcon(data.optString("iconPath"), callback)
    }

    /**
     * The subclass keeps the generic List<Marker> type available at runtime, so Gson builds Marker
     * objects instead of untyped maps.
     */
    private class MarkerListToken : TypeToken<List<Marker>>()

    companion object {
        private const val API_INVOKE_MAP_TASK = "invokeMapTask"
        /**
         * Fallback used for absent coordinates, rotate, and the other double fields read with an
         * explicit default.
         */
        private const val DEFAULT_VALUE = 0.0
        private const val LATITUDE = "latitude"
        private const val LONGITUDE = "longitude"

    }
}
