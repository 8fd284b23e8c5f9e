package com.syvonix.mop.plugins.maps.location

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle

/**
 * Which map SDK each location API uses, from the application's manifest meta-data
 * (fin_mop_plugins_maps_location_sdk, ..._choose_location_sdk, ..._open_location_sdk, ..._choose_poi_sdk): "tencent"
 * (the default), "amap" or "baidu"; any other value turns the API off (null).
 */
object LocationUtils {
    private val SDKS = listOf("tencent", "amap", "baidu")

    fun getLocationSdk(context: Context) = getSdk(context, "location_sdk")

    fun getChooseLocationSdk(context: Context) = getSdk(context, "choose_location_sdk")

    fun getOpenLocationSdk(context: Context) = getSdk(context, "open_location_sdk")

    fun getChoosePoiSdk(context: Context) = getSdk(context, "choose_poi_sdk")

    /**
     * A location client can be used when the device has a location provider.
     */
    fun hasLocationClientCanUse(context: Context) =
        context.getSystemService(LocationManager::class.java)?.allProviders?.isNotEmpty() == true

    /**
     * No entry gives "tencent", and "amap" stays "amap". Any value outside SDKS, such as "google",
     * gives null.
     */
    private fun getSdk(context: Context, name: String): String? =
        metaData(context).getString("fin_mop_plugins_maps_$name", "tencent").takeIf { it in SDKS }

    /**
     * An application without meta-data gets an empty Bundle, so every lookup falls back to its
     * default.
     */
    internal fun metaData(context: Context): Bundle =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle.EMPTY
}
