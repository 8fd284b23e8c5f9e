/*
 * Shows Baidu's map in the location chooser, converting the plug-in's LatLng to Baidu's for camera
 * moves and marker overlays, and back again for map status changes. createMapView assigns the
 * inherited map field, so every other override depends on it having run.
 */
package com.syvonix.mop.plugins.maps.location.chooseopen.fragment

import android.app.Activity
import android.content.Context
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.syvonix.mop.plugins.maps.location.chooseopen.BaseMapFragment
import com.syvonix.mop.plugins.maps.map.model.LatLng
import com.baidu.mapapi.model.LatLng as BaiduLatLng

/**
 * Baidu's map; its SDK is set up (privacy, coordinate type) by LocationPlugin.
 */
class BaiduMapFragment : BaseMapFragment<BaiduMap>() {

    override fun createMapView(context: Context, onLoaded: () -> Unit) =
        MapView(context).also { map = it.map.apply { setOnMapLoadedCallback { onLoaded() } } }

    override fun moveCamera(point: LatLng, zoom: Float) =
        map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(BaiduLatLng(point.latitude, point.longitude), zoom))

    override fun addMarker(point: LatLng) {
        map.addOverlay(MarkerOptions().position(BaiduLatLng(point.latitude, point.longitude)))
    }

    /**
     * Passes on the target of each map status change, converted back to the plug-in's LatLng.
     */
    override fun setOnCameraIdleListener(listener: (LatLng) -> Unit) =
        map.setOnMapStatusChangeListener { listener(LatLng(it.target.latitude, it.target.longitude)) }

    companion object {
        /**
         * Unlike the AMap and Tencent fragments' create, this one hands the SDK nothing before the
         * fragment is made.
         */
        fun create(activity: Activity) = BaiduMapFragment()
    }
}
