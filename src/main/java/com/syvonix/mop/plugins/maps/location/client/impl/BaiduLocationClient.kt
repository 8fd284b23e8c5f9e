/*
 * Locates with Baidu's LocationClient on the application context, configured from the flags in the
 * initializer. GPS and network fixes go through deliver, and everything else goes to onFailure.
 */
package com.syvonix.mop.plugins.maps.location.client.impl

import android.content.Context
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.syvonix.lib.applet.sdk.location.CoordType
import com.syvonix.lib.applet.sdk.location.LocationCallback

/**
 * Locates with Baidu's location SDK, in any of the coordinate types.
 */
class BaiduLocationClient(
    context: Context, isOnce: Boolean, isHighAccuracy: Boolean, needAltitude: Boolean, coordType: CoordType, callback: LocationCallback
) : BaseLocationClient(isOnce, isHighAccuracy, needAltitude, coordType, callback) {
    private val client = LocationClient(context.applicationContext).apply {
        locOption = LocationClientOption().apply {
            // The SDK receives the requested type's enum name in lower case, so CoordType.GCJ02
            // becomes "gcj02" and the enum names must match the SDK's strings.
            coorType = coordType.name.lowercase()
            isOpenGps = isHighAccuracy
            // A scan span of 0 asks for one fix; otherwise the SDK repeats every 1000 ms until
            // stopped.
            scanSpan = if (isOnce) 0 else 1000
        }
        registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation) {
                if (location.locType == BDLocation.TypeGpsLocation || location.locType == BDLocation.TypeNetWorkLocation) {
                    deliver(location.latitude, location.longitude, location.altitude, location.radius, location.speed)
                } else {
                    // Any other locType ends as a failure, with the type number in the message.
                    callback.onFailure("location failed, type ${location.locType}")
                }
            }
        })
    }

    override fun startLocation() {
        callback.onStartLocation()
        client.start()
    }

    override fun destroy() = client.stop()
}
