/*
 * Stand-in for Tencent's location SDK (com.tencent.map.geolocation): fixes from Android's
 * LocationManager through mapstandin.Fixes, answered in GCJ-02 unless WGS-84 is set.
 */
package com.tencent.map.geolocation

import android.content.Context
import android.location.LocationListener
import android.os.Looper
import mapstandin.Fixes

/**
 * Turns fixes from Fixes.start into TencentLocation callbacks, converting to GCJ-02 unless WGS-84
 * is set. Each listener holds one request, which a new request replaces and removeUpdates stops.
 */
class TencentLocationRequest private constructor() {
    internal var allowGps = true

    fun setAllowGPS(allow: Boolean) = apply { allowGps = allow }

    companion object {
        @JvmStatic
        fun create() = TencentLocationRequest()
    }
}

class TencentLocation(val latitude: Double, val longitude: Double, val altitude: Double, val accuracy: Float, val speed: Float) {
    companion object {
        const val ERROR_OK = 0
        const val ERROR_UNKNOWN = 404
    }
}

interface TencentLocationListener {
    fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?)
}

class TencentLocationManager private constructor(private val context: Context) {
    private var coordinateType = COORDINATE_TYPE_GCJ02
    private val requests = HashMap<TencentLocationListener, LocationListener>()

    fun setCoordinateType(type: Int) {
        coordinateType = type
    }

    /**
     * The looper is ignored here, whereas Tencent's SDK delivers the callback on it.
     */
    fun requestSingleFreshLocation(request: TencentLocationRequest?, listener: TencentLocationListener, looper: Looper?) =
        request(request ?: TencentLocationRequest.create(), listener, true)

    fun requestLocationUpdates(request: TencentLocationRequest, listener: TencentLocationListener) = request(request, listener, false)

    fun removeUpdates(listener: TencentLocationListener?) {
        Fixes.stop(context, requests.remove(listener))
    }

    private fun request(request: TencentLocationRequest, listener: TencentLocationListener, once: Boolean): Int {
        removeUpdates(listener)
        val type = coordinateType
        val fixes = Fixes.start(context, request.allowGps, once) {
            val point = if (type == COORDINATE_TYPE_WGS84) doubleArrayOf(it.latitude, it.longitude) else Fixes.wgsToGcj(it.latitude, it.longitude)
            listener.onLocationChanged(TencentLocation(point[0], point[1], it.altitude, it.accuracy, it.speed), TencentLocation.ERROR_OK, "OK")
        }
        if (fixes == null) listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "no location provider is enabled")
        else requests[listener] = fixes
        // Returns 0 even with no provider enabled; that case reaches the listener as ERROR_UNKNOWN
        // instead.
        return 0
    }

    companion object {
        const val COORDINATE_TYPE_WGS84 = 0
        const val COORDINATE_TYPE_GCJ02 = 1

        @JvmStatic
        fun getInstance(context: Context) = TencentLocationManager(context.applicationContext)
    }
}
