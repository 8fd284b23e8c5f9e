/*
 * Subclasses the Tencent map SDK's LatLng so that any latitude set through setLatitude is clamped
 * into [-90, 90]; each constructor only forwards its arguments to the matching superclass
 * constructor.
 */
package com.syvonix.mop.plugins.maps.map.model

import android.location.Location
import android.os.Parcel
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

/**
 * TencentLatLng在设置纬度时会将其限制在[-90, 90]范围内
 */
class TencentLatLng : LatLng {

    constructor()

    constructor(latitude: Double, longitude: Double) : super(latitude, longitude)
    constructor(latitude: Double, longitude: Double, altitude: Double) : super(latitude, longitude, altitude)

    constructor(location: Location) : super(location)

    constructor(src: LatLng) : super(src)

    constructor(p: Parcel) : super(p)

    override fun setLatitude(latitude: Double) {
        // For example, 95.0 becomes 90.0 and -120.0 becomes -90.0, while 45.0 passes unchanged.
        super.setLatitude(latitude.coerceAtLeast(-90.0).coerceAtMost(90.0))
    }
}
