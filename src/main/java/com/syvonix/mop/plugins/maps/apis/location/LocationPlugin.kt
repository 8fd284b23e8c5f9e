/*
 * Serves the getLocation, chooseLocation, openLocation and choosePoi applet events, each gated by
 * the "scope.userLocation" scope. getLocation also needs Android runtime location permissions.
 * invoke checks the scope and routes each event to a private handler. chooseLocation and choosePoi
 * store the caller's callback in a field and start an activity for result; onActivityResult turns
 * the returned data into JSON, answers that stored callback and clears it. The map SDK name for
 * each screen is read lazily once per instance, and a null name keeps that event out of apis().
 * The constructor sets Baidu privacy flags and initializes Baidu when any of the three names is
 * "baidu".
 */
package com.syvonix.mop.plugins.maps.apis.location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import com.baidu.location.LocationClient
import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.syvonix.lib.applet.api.AppletApi
import com.syvonix.lib.applet.api.apiFail
import com.syvonix.lib.applet.api.authDeny
import com.syvonix.lib.applet.api.disableAuthorized
import com.syvonix.lib.applet.api.unauthorized
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager
import com.syvonix.lib.applet.modules.applet_scope.ScopeRequest
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.modules.permission.askForPermissions
import com.syvonix.lib.applet.sdk.location.LocationCallback
import com.syvonix.lib.applet.sdk.location.model.Location
import com.syvonix.mop.plugins.maps.location.LocationUtils
import com.syvonix.mop.plugins.maps.location.chooseopen.LocationActivity
import com.syvonix.mop.plugins.maps.location.client.LocationFetcher
import com.syvonix.mop.plugins.maps.location.model.LocationInfo
import com.syvonix.mop.plugins.maps.location.poi.ChoosePoiActivity
import com.syvonix.mop.plugins.maps.map.utils.InitializerUtils
import org.json.JSONObject
import java.util.Locale

class LocationPlugin(private val host: Host) : AppletApi(host.activity) {

    /**
     * Created on the first getLocation call and reused for later ones; onDestroy stops it and sets
     * it back to null.
     */
    private var locationClient: LocationFetcher? = null
    /**
     * Holds the callback of a pending chooseLocation until onActivityResult answers it. A new
     * chooseLocation call overwrites it.
     */
    private var chooseLocationCallback: ICallback? = null
    private var choosePoiCallback: ICallback? = null

    /**
     * Lazy, so each SDK name is looked up at most once per plugin, even though both the
     * constructor and apis() read it.
     */
    private val chooseLocationSdkLazy = lazy {
        LocationUtils.getChooseLocationSdk(context)
    }

    private val openLocationSdkLazy = lazy {
        LocationUtils.getOpenLocationSdk(context)
    }

    private val choosePoiSdkLazy = lazy {
        LocationUtils.getChoosePoiSdk(context)
    }

    init {
        // Set up the Baidu SDK when any of the APIs uses it
        // Baidu is initialized once if any of the three APIs is set to it, even when the others
        // use a different SDK.
        if (getChooseLocationSdk() == "baidu" ||
            getOpenLocationSdk() == "baidu" ||
            getChoosePoiSdk() == "baidu"
        ) {
            // Both consent values are passed to Baidu before SDKInitializer.initialize runs. Each
            // call sits in its own try, so a throw in one does not skip the next.
            val agreeSdk = InitializerUtils.isSdkAgreePrivacy(context)
            val agreeLocation = InitializerUtils.isLocationAgreePrivacy(context)
            try {
                SDKInitializer.setAgreePrivacy(context.applicationContext, agreeSdk)
            } catch (t: Throwable) {
            }
            try {
                LocationClient.setAgreePrivacy(agreeLocation)
            } catch (t: Throwable) {
            }
            try {
                SDKInitializer.initialize(context.applicationContext)
                val coordType = InitializerUtils.getCoordType(context)
                // CoordType.valueOf throws if the stored name matches no enum constant. The catch
                // below then swallows it, after initialize has already run, and setCoordType is
                // skipped.
                SDKInitializer.setCoordType(CoordType.valueOf(coordType))
            } catch (t: Throwable) {
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun apis(): Array<String> {
        val array = arrayListOf<String>()
        // getLocation is listed only when a usable location client exists; the other three are
        // listed whenever their SDK name is non-null.
        if (LocationUtils.hasLocationClientCanUse(context)) {
            array.add(API_GET_LOCATION)
        }
        if (getChooseLocationSdk() != null) {
            array.add(API_CHOOSE_LOCATION)
        }
        if (getOpenLocationSdk() != null) {
            array.add(API_OPEN_LOCATION)
        }
        if (getChoosePoiSdk() != null) {
            array.add(API_CHOOSE_POI)
        }

        return if (array.isNotEmpty()) array.toTypedArray() else emptyArray()
    }

    override fun invoke(appId: String, event: String, param: JSONObject, callback: ICallback) {
        FLog.d(TAG, "invoke(event=$event, params=$param)")

        // Every event asks for the same single scope, stored per appId by the scope manager.
        val scopeManager = AppletScopeManager(context, appId)
        val scopes = ScopeRequest().apply {
            addScope("scope.userLocation")
        }
        // 申请scope权限
        fun scopeReturn(isAuthorize: Boolean, block: () -> Unit) {
            if (isAuthorize) {
                block.invoke()
            } else {
                callback.authDeny(event)
            }
        }
        // An event that matches none of the four names falls through, and the callback is never
        // called.
        when (event) {
            API_GET_LOCATION -> {
                scopeManager.requestScope(host, scopes) { isAuthorize: Boolean ->
                    scopeReturn(isAuthorize) {
                        val deniedMessage = "定位失败，未授予定位权限!"

                        // Granting the scope is not enough here. Fine and coarse location
                        // permissions are also requested. Granted leads to getLocation, denied
                        // reports the denied list through unauthorized, and an applet-level ban on
                        // runtime requests reports disableAuthorized.
                        askForPermissions(host.activity, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                            .onGranted {
                                getLocation(event, param, callback)
                            }
                            .onDenied {
                                FLog.d(TAG, deniedMessage)
                                callback.unauthorized(event, it)
                            }
                            .onDisallowByApplet {
                                val disableMessage = "定位失败，SDK设置了禁止主动发起运行时权限申请!"
                                FLog.d(TAG, disableMessage)
                                callback.disableAuthorized(event)
                            }
                            .go()
                    }
                }
            }
            API_OPEN_LOCATION -> {
                scopeManager.requestScope(host, scopes) { isAuthorize: Boolean ->
                    scopeReturn(isAuthorize) {
                        openLocation(appId, param, callback)
                    }
                }
            }
            API_CHOOSE_LOCATION -> {
                scopeManager.requestScope(host, scopes) { isAuthorize: Boolean ->
                    scopeReturn(isAuthorize) {
                        chooseLocation(appId, param, callback)
                    }
                }
            }
            API_CHOOSE_POI -> {
                scopeManager.requestScope(host, scopes) { isAuthorize: Boolean ->
                    scopeReturn(isAuthorize) {
                        choosePoi(appId, callback)
                    }
                }
            }
        }
    }

    /**
     * requestCode is the value passed to startActivityForResult in chooseLocation or choosePoi.
     * Any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: ICallback) {
        when (requestCode) {
            REQUEST_CHOOSE_POI -> {
                if (resultCode == Activity.RESULT_OK) {
                    // When no POI can be parsed, the call fails with no message and returns early,
                    // before the field is cleared.
                    val poiItem = ChoosePoiActivity.parsePoi(data)
                    if (poiItem == null) {
                        choosePoiCallback?.onFail()
                        return
                    }
                    val jsonObject = JSONObject().apply {
                        put("type", poiItem.type)
                        // Type 1 or 2 adds city, and only type 2 adds name, address and
                        // coordinates. For example, a type 1 item gives {"type":1,"city":...},
                        // while type 0 gives only {"type":0}.
                        if (poiItem.type == 1 || poiItem.type == 2) {
                            put("city", poiItem.city)
                        }
                        if (poiItem.type == 2) {
                            put("name", poiItem.name)
                            put("address", poiItem.address)
                            put("latitude", poiItem.latitude)
                            put("longitude", poiItem.longitude)
                        }
                    }
                    choosePoiCallback?.onSuccess(jsonObject)
                } else {
                    // Any result code other than RESULT_OK, such as the user backing out, is
                    // reported as a "cancel" failure.
                    choosePoiCallback?.onFail(apiFail(API_CHOOSE_POI, "cancel"))
                }
                // Cleared so that this request's callback cannot be answered a second time by a
                // later result.
                choosePoiCallback = null
            }
            REQUEST_CHOOSE_LOCATION -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen place comes back as a parcelable LocationInfo under the
                    // "location_info" extra.
                    val locationInfo: LocationInfo? = data?.getParcelableExtra("location_info")
                    if (locationInfo == null) {
                        chooseLocationCallback?.onFail()
                        return
                    }
                    val jsonObject = JSONObject()
                        .put("name", locationInfo.locationName)
                        .put("address", locationInfo.locationAddress)
                        .put("latitude", locationInfo.latitude)
                        .put("longitude", locationInfo.longitude)
                    chooseLocationCallback?.onSuccess(jsonObject)
                } else {
                    chooseLocationCallback?.onFail(apiFail(API_CHOOSE_LOCATION, "cancel"))
                }
                chooseLocationCallback = null
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the fetcher ends any running location request when the plugin is torn down.
        locationClient?.stop()
        locationClient = null
    }

    private fun getLocation(event: String, param: JSONObject, callback: ICallback) {
        // Only "gcj02" is honoured; any other or missing type becomes "wgs84". The result is
        // upper-cased to match the enum name, so "gcj02" gives GCJ02 and "bd09" gives WGS84.
        val type = param.optString("type", "wgs84")
        val coordType = com.syvonix.lib.applet.sdk.location.CoordType.valueOf((if (type == "gcj02") type else "wgs84").uppercase(Locale.getDefault()))
        val isHighAccuracy = param.optBoolean("isHighAccuracy", false)
        if (this.locationClient == null) {
            this.locationClient = LocationFetcher(host)
        }
        // Each call passes a fresh LocationResultCallback tied to this call's ICallback and event,
        // even when the fetcher is reused.
        locationClient?.start(isHighAccuracy, coordType, LocationResultCallback(callback, event))
    }

    /**
     * Converts the location client's result or failure into the applet callback's JSON success or
     * fail reply.
     */
    private class LocationResultCallback(private val callback: ICallback, private val apiName: String) : LocationCallback {
        override fun onStartLocation() {
            // ignore
        }

        override fun onLocationResult(location: Location) {
            val jsonObject = JSONObject().apply {
                // The reported type is the location's own coordType, not the value that was
                // requested.
                put("type", location.coordType)
                put("latitude", location.latitude)
                put("longitude", location.longitude)
                put("speed", location.speed)
                put("accuracy", location.accuracy)
                put("altitude", location.altitude)
                put("verticalAccuracy", location.verticalAccuracy)
                put("horizontalAccuracy", location.horizontalAccuracy)
            }
            callback.onSuccess(jsonObject)
        }

        override fun onFailure(message: String?) {
            FLog.d(TAG, "getLocation failure: $message")
            // A null or empty message gives a bare onFail; otherwise the message is wrapped by
            // apiFail under this API name.
            if (message.isNullOrEmpty()) {
                callback.onFail()
            } else {
                callback.onFail(apiFail(apiName, message))
            }
        }
    }

    private fun openLocation(appId: String, param: JSONObject, callback: ICallback) {
        // Missing latitude and longitude default to 0.0 and scale defaults to 16.0. optString
        // returns an empty string for a missing name or address.
        val lat = param.optDouble("latitude", 0.0)
        val lon = param.optDouble("longitude", 0.0)
        val scale = param.optDouble("scale", 16.0)
        val name = param.optString("name")
        val address = param.optString("address")

        // getOpenLocationSdk() is non-null whenever apis() lists openLocation; if it were null
        // here, the !! would throw NullPointerException.
        val intent = LocationActivity.createLocationIntent(context, appId, getOpenLocationSdk()!!, lat, lon, scale, name, address)
        context.startActivity(intent)
        // Success is reported as soon as the activity starts; openLocation expects nothing back
        // from it.
        callback.onSuccess(null)
    }

    private fun chooseLocation(appId: String, param: JSONObject, callback: ICallback) {
        chooseLocationCallback = callback
        // An absent key gives null, so the screen can tell "not given" from a real value. A
        // present value that cannot be read as a number becomes 0.0.
        val latitude: Double? = if (param.has("latitude")) param.optDouble("latitude", 0.0) else null
        val longitude: Double? = if (param.has("longitude")) param.optDouble("longitude", 0.0) else null

        val intent = LocationActivity.createIntent(context, appId, getChooseLocationSdk()!!, latitude, longitude)
        // The activity is started through the callback, so its result returns to onActivityResult
        // with REQUEST_CHOOSE_LOCATION.
        callback.startActivityForResult(intent, REQUEST_CHOOSE_LOCATION)
    }

    private fun choosePoi(appId: String, callback: ICallback) {
        // Stored for onActivityResult, which answers it under REQUEST_CHOOSE_POI and then clears
        // it.
        choosePoiCallback = callback
        val intent = ChoosePoiActivity.createIntent(context, getChoosePoiSdk()!!, appId)
        callback.startActivityForResult(intent, REQUEST_CHOOSE_POI)
    }

    private fun getChooseLocationSdk(): String? {
        return chooseLocationSdkLazy.value
    }

    private fun getChoosePoiSdk(): String? {
        return choosePoiSdkLazy.value
    }

    private fun getOpenLocationSdk(): String? {
        return openLocationSdkLazy.value
    }

    companion object {
        private const val TAG = "LocationPlugin"

        private const val API_GET_LOCATION = "getLocation"
        private const val API_CHOOSE_LOCATION = "chooseLocation"
        private const val API_OPEN_LOCATION = "openLocation"
        private const val API_CHOOSE_POI = "choosePoi"

        /**
         * The two request codes must differ, since onActivityResult uses them alone to tell which
         * pending callback to answer.
         */
        private const val REQUEST_CHOOSE_LOCATION = 0xec38
        private const val REQUEST_CHOOSE_POI = 0x4f56
    }

}
