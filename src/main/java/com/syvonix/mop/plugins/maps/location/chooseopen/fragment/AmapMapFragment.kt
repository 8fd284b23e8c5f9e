/*
 * Shows AMap's map in the location chooser, converting the plug-in's LatLng to AMap's LatLng for
 * camera moves and markers, and back again for camera changes. createMapView assigns the inherited
 * map field, so the other overrides work only after it has run. The companion's create sets AMap's
 * privacy state before the fragment exists.
 */
package com.syvonix.mop.plugins.maps.location.chooseopen.fragment

import android.app.Activity
import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.MarkerOptions
import com.syvonix.mop.plugins.maps.location.chooseopen.BaseMapFragment
import com.syvonix.mop.plugins.maps.map.model.LatLng
import com.syvonix.mop.plugins.maps.map.utils.InitializerUtils
import com.amap.api.maps.model.LatLng as AmapLatLng

class AmapMapFragment : BaseMapFragment<AMap>() {

    override fun createMapView(context: Context, onLoaded: () -> Unit) =
        MapView(context).also { map = it.map.apply { setOnMapLoadedListener { onLoaded() } } }

    override fun moveCamera(point: LatLng, zoom: Float) =
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(AmapLatLng(point.latitude, point.longitude), zoom))

    override fun addMarker(point: LatLng) {
        map.addMarker(MarkerOptions().position(AmapLatLng(point.latitude, point.longitude)))
    }

    /**
     * Called with the target of every camera change the listener hears, converted back to the
     * plug-in's LatLng.
     */
    override fun setOnCameraIdleListener(listener: (LatLng) -> Unit) =
        map.setOnCameraChangeListener { listener(LatLng(it.target.latitude, it.target.longitude)) }

    companion object {
        /**
         * Hands AMap the privacy flags before its map is made.
         */
        fun create(activity: Activity): AmapMapFragment {
            // flags[0] and flags[1] go to updatePrivacyShow and flags[2] to updatePrivacyAgree, so
            // the array must hold at least three entries.
            val flags = InitializerUtils.getAmapPrivacyFlags(activity)
            MapsInitializer.updatePrivacyShow(activity, flags[0], flags[1])
            MapsInitializer.updatePrivacyAgree(activity, flags[2])
            return AmapMapFragment()
        }
    }
}
