/*
 * Wraps a new Google MapView as a MapInstance; the GoogleMap arrives asynchronously through
 * getMapAsync.
 */
package com.syvonix.mop.plugins.maps.map.google

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.syvonix.mop.plugins.maps.map.MapInstance

/**
 * A Google map on a page.
 */
class GoogleController(context: Context, mapId: String) : MapInstance(mapId, MapView(context)) {
    lateinit var map: GoogleMap

    init {
        (view as MapView).getMapAsync {
            // Assigned before onReady so that code run on ready can read map.
            map = it
            onReady()
        }
    }
}
