/*
 * Shows Tencent's map in the location chooser in the same way as the AMap and Baidu fragments.
 * LatLng is converted to TencentLatLng for camera moves and markers, and back again for camera
 * changes. createMapView assigns the inherited map field, so the other overrides rely on it having
 * run first.
 */
package com.syvonix.mop.plugins.maps.location.chooseopen.fragment

import android.app.Activity
import android.content.Context
import com.syvonix.mop.plugins.maps.location.chooseopen.BaseMapFragment
import com.syvonix.mop.plugins.maps.map.model.LatLng
import com.syvonix.mop.plugins.maps.map.model.TencentLatLng
import com.syvonix.mop.plugins.maps.map.utils.InitializerUtils
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions

/**
 * Tencent's map, the default.
 */
class DefaultMapFragment : BaseMapFragment<TencentMap>() {

    /**
     * addOnMapLoadedCallback adds to the SDK's load callbacks rather than replacing one, and
     * onLoaded runs when the map has loaded.
     */
    override fun createMapView(context: Context, onLoaded: () -> Unit) =
        MapView(context).also { map = it.map.apply { addOnMapLoadedCallback { onLoaded() } } }

    override fun moveCamera(point: LatLng, zoom: Float) =
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(TencentLatLng(point.latitude, point.longitude), zoom))

    override fun addMarker(point: LatLng) {
        map.addMarker(MarkerOptions().position(TencentLatLng(point.latitude, point.longitude)))
    }

    override fun setOnCameraIdleListener(listener: (LatLng) -> Unit) =
        map.setOnCameraChangeListener { listener(LatLng(it.target.latitude, it.target.longitude)) }

    companion object {
        /**
         * Hands Tencent's map SDK the privacy consent before its map is made.
         */
        fun create(activity: Activity): DefaultMapFragment {
            // This runs before the constructor, so the consent is in place by the time
            // createMapView builds the MapView.
            TencentMapInitializer.setAgreePrivacy(InitializerUtils.isTencentPrivacyAgreed(activity))
            return DefaultMapFragment()
        }
    }
}
