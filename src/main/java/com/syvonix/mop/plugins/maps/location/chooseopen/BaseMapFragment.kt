package com.syvonix.mop.plugins.maps.location.chooseopen

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.syvonix.mop.plugins.maps.map.model.LatLng

/**
 * LocationActivity's map, made by one map SDK whose map object is [T]; points are in that SDK's
 * coordinates. Once the map has loaded it is handed to the activity's controller.
 */
abstract class BaseMapFragment<T : Any> : Fragment() {
    /**
     * Set by createMapView. Reading it before then throws.
     */
    protected lateinit var map: T

    /**
     * Makes the SDK's map view and keeps its map in [map]; [onLoaded] runs once the map has loaded.
     */
    protected abstract fun createMapView(context: Context, onLoaded: () -> Unit): View

    abstract fun moveCamera(point: LatLng, zoom: Float)

    abstract fun addMarker(point: LatLng)

    /**
     * [listener] gets the map's centre each time the camera stops moving.
     */
    abstract fun setOnCameraIdleListener(listener: (LatLng) -> Unit)

    /**
     * Only a LocationActivity host learns that the map has loaded. In any other activity, onLoaded
     * does nothing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createMapView(inflater.context) { (activity as? LocationActivity)?.attachMapFragment() }
}
