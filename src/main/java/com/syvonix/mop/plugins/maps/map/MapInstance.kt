package com.syvonix.mop.plugins.maps.map

import android.view.View
import android.view.ViewGroup
import com.syvonix.mop.plugins.maps.map.model.Marker

/**
 * A map on a page: its view and what the plug-in keeps about it between calls. Each kind's
 * controller makes the view of its SDK and reports the map ready when the SDK has loaded it.
 */
abstract class MapInstance(val mapId: String, val view: View) {
    /**
     * This stays false until the kind's controller calls onReady.
     */
    private var ready = false

    /** The markers added by addMarkers, with what the SDK's map made of each. */
    val markers = ArrayList<Pair<Marker, Any>>()
    /**
     * This stays null until setMarkerIcon gets a non-empty path.
     */
    var centerMarkerIcon: String? = null
    var locMarkerIcon: String? = null
    var markerCluster: MarkerCluster? = null

    fun isReady() = ready

    protected fun onReady() {
        ready = true
    }

    /**
     * Only takes the view off its parent, if it has one.
     */
    fun destroy() {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    class MarkerCluster(val enableDefaultStyle: Boolean, val zoomOnClick: Boolean, val gridSize: Int)
}
