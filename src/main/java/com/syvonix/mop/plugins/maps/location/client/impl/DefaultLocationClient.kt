/*
 * Locates with Tencent's TencentLocationManager and registers itself as the listener.
 * startLocation sets the coordinate type and asks for either one fresh fix or continuous updates.
 * onLocationChanged turns each answer into deliver or onFailure, and destroy unregisters the
 * listener.
 */
package com.syvonix.mop.plugins.maps.location.client.impl

import android.content.Context
import android.os.Looper
import com.syvonix.lib.applet.sdk.location.CoordType
import com.syvonix.lib.applet.sdk.location.LocationCallback
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest

/**
 * Locates with Tencent's location SDK, in WGS-84 or GCJ-02.
 */
class DefaultLocationClient(
    context: Context, isOnce: Boolean, isHighAccuracy: Boolean, needAltitude: Boolean, coordType: CoordType, callback: LocationCallback
) : BaseLocationClient(isOnce, isHighAccuracy, needAltitude, coordType, callback), TencentLocationListener {
    private val manager = TencentLocationManager.getInstance(context)

    override fun startLocation() {
        callback.onStartLocation()
        // Only WGS84 is requested as such; every other CoordType is requested as GCJ-02.
        manager.setCoordinateType(
            if (coordType == CoordType.WGS84) TencentLocationManager.COORDINATE_TYPE_WGS84 else TencentLocationManager.COORDINATE_TYPE_GCJ02)
        val request = TencentLocationRequest.create().setAllowGPS(isHighAccuracy)
        // Single fixes are answered on the main looper.
        if (isOnce) manager.requestSingleFreshLocation(request, this, Looper.getMainLooper())
        else manager.requestLocationUpdates(request, this)
    }

    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        // A null location counts as a failure even when error is OK.
        if (location == null || error != TencentLocation.ERROR_OK) {
            callback.onFailure(reason)
        } else {
            // The reported type mirrors the request: WGS84 stays WGS84, and any other type is
            // labelled GCJ02.
            deliver(location.latitude, location.longitude, location.altitude, location.accuracy, location.speed,
                if (coordType == CoordType.WGS84) coordType else CoordType.GCJ02)
        }
    }

    override fun destroy() = manager.removeUpdates(this)
}
