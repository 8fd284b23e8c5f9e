/*
 * Shows a location passed in the intent, read-only. init fills the name and address labels. Once
 * the map has loaded, attach centres the camera on the point at the info's own scale and places a
 * marker there.
 */
package com.syvonix.mop.plugins.maps.location.chooseopen.controller

import android.os.Bundle
import android.widget.TextView
import com.syvonix.mop.plugins.maps.R
import com.syvonix.mop.plugins.maps.base.MapActivityBase
import com.syvonix.mop.plugins.maps.location.chooseopen.BaseMapFragment
import com.syvonix.mop.plugins.maps.location.model.LocationInfo
import com.syvonix.mop.plugins.maps.map.model.LatLng

/**
 * Shows the intent's "location_info": a marker there, at its scale, with its name and address.
 */
class ViewController(appId: String, sdk: String) : IController {
    private lateinit var info: LocationInfo

    override fun createView() = R.layout.fin_mop_plugins_activity_view_location

    override fun init(activity: MapActivityBase, savedInstanceState: Bundle?) {
        // The extra is required: if it is missing, the !! throws here, before any view is filled.
        info = activity.intent.getParcelableExtra("location_info")!!
        activity.findViewById<TextView>(R.id.nameTv).text = info.locationName
        activity.findViewById<TextView>(R.id.addressTv).text = info.locationAddress
    }

    override fun attach(mapFragment: BaseMapFragment<*>) {
        val point = LatLng(info.latitude, info.longitude)
        mapFragment.moveCamera(point, info.scale)
        mapFragment.addMarker(point)
    }
}
