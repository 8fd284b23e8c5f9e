package com.syvonix.mop.plugins.maps.location.client.impl

import android.content.Context
import com.syvonix.lib.applet.sdk.location.CoordType
import com.syvonix.lib.applet.sdk.location.ILocationClient
import com.syvonix.lib.applet.sdk.location.LocationCallback
import com.syvonix.lib.applet.sdk.location.model.Location

/**
 * The client of the SDK named by [sdk]: "baidu", "amap", otherwise the default (Tencent's).
 */
fun createLocationClient(
    sdk: String?, context: Context, isOnce: Boolean, isHighAccuracy: Boolean, needAltitude: Boolean,
    coordType: CoordType, callback: LocationCallback
): ILocationClient = when (sdk) {
    "baidu" -> BaiduLocationClient(context, isOnce, isHighAccuracy, needAltitude, coordType, callback)
    "amap" -> AmapLocationClient(context, isOnce, isHighAccuracy, needAltitude, coordType, callback)
    else -> DefaultLocationClient(context, isOnce, isHighAccuracy, needAltitude, coordType, callback)
}

/**
 * What the three map SDKs' clients share: one fix ([isOnce]) or fixes until destroy, GPS when
 * [isHighAccuracy], the altitude only when [needAltitude], coordinates in [coordType].
 */
abstract class BaseLocationClient(
    protected val isOnce: Boolean,
    protected val isHighAccuracy: Boolean,
    private val needAltitude: Boolean,
    protected val coordType: CoordType,
    protected val callback: LocationCallback
) : ILocationClient {

    /**
     * type defaults to coordType; clients whose SDK answers in a fixed system pass their own. Its
     * lowercased name becomes the location's type, e.g. WGS84 gives "wgs84". Altitude is 0.0
     * unless needAltitude is set.
     */
    protected fun deliver(latitude: Double, longitude: Double, altitude: Double, accuracy: Float, speed: Float, type: CoordType = coordType) {
        callback.onLocationResult(Location(type.name.lowercase(), latitude, longitude, speed, accuracy,
            if (needAltitude) altitude else 0.0, 0f, accuracy))
    }
}
