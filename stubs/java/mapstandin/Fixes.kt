/*
 * Shared helper of the map vendors' location stand-ins (not a vendor's code): fixes from Android's
 * LocationManager, and the conversion of WGS-84 to the GCJ-02 and BD-09 coordinates they answer in.
 */
package mapstandin

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object Fixes {
    /** Fixes from the GPS provider when [gps] and otherwise the network one, or whichever of them is on; null when neither is. */
    @SuppressLint("MissingPermission")
    fun start(context: Context, gps: Boolean, once: Boolean, onFix: (Location) -> Unit): LocationListener? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val provider = listOf(gps, !gps).map { if (it) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER }
            .firstOrNull { manager.isProviderEnabled(it) } ?: return null
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                if (once) manager.removeUpdates(this)
                onFix(location)
            }
        }
        manager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper())
        return listener
    }

    fun stop(context: Context, listener: LocationListener?) {
        listener?.let { (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
    }

    /** WGS-84 to GCJ-02, [latitude, longitude]. */
    fun wgsToGcj(lat: Double, lng: Double): DoubleArray {
        val x = lng - 105.0
        val y = lat - 35.0
        val common = (20 * sin(6 * x * PI) + 20 * sin(2 * x * PI)) * 2 / 3 + 0.1 * x * y
        var dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.2 * sqrt(abs(x)) + common +
            (20 * sin(y * PI) + 40 * sin(y / 3 * PI)) * 2 / 3 + (160 * sin(y / 12 * PI) + 320 * sin(y * PI / 30)) * 2 / 3
        var dLng = 300 + x + 2 * y + 0.1 * x * x + 0.1 * sqrt(abs(x)) + common +
            (20 * sin(x * PI) + 40 * sin(x / 3 * PI)) * 2 / 3 + (150 * sin(x / 12 * PI) + 300 * sin(x / 30 * PI)) * 2 / 3
        val radLat = lat / 180 * PI
        val magic = 1 - EE * sin(radLat) * sin(radLat)
        dLat = dLat * 180 / (A * (1 - EE) / (magic * sqrt(magic)) * PI)
        dLng = dLng * 180 / (A / sqrt(magic) * cos(radLat) * PI)
        return doubleArrayOf(lat + dLat, lng + dLng)
    }

    /** GCJ-02 to BD-09 ([toBd]) or back, [latitude, longitude]. */
    fun gcjBd(lat: Double, lng: Double, toBd: Boolean): DoubleArray {
        val sign = if (toBd) 1 else -1
        val x = if (toBd) lng else lng - 0.0065
        val y = if (toBd) lat else lat - 0.006
        val z = sqrt(x * x + y * y) + sign * 0.00002 * sin(y * X_PI)
        val theta = atan2(y, x) + sign * 0.000003 * cos(x * X_PI)
        val offset = if (toBd) 1.0 else 0.0
        return doubleArrayOf(z * sin(theta) + 0.006 * offset, z * cos(theta) + 0.0065 * offset)
    }

    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323
    private const val X_PI = PI * 3000.0 / 180.0
}
