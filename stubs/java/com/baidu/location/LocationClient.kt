/*
 * Stand-in for Baidu's location SDK (com.baidu.location, not served): fixes from Android's
 * LocationManager through mapstandin.Fixes, answered in the option's coordinate type (bd09ll,
 * gcj02, otherwise WGS-84).
 */
package com.baidu.location

import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import mapstandin.Fixes

/** locType takes the stand-in's own values. */
class BDLocation(val locType: Int, val latitude: Double, val longitude: Double, val altitude: Double, val radius: Float, val speed: Float) {
    /**
     * Baidu's SDK uses 61 for TypeGpsLocation, 62 for TypeCriteriaException and 161 for
     * TypeNetWorkLocation, so code that compares raw numbers sees different values here.
     */
    companion object {
        const val TypeGpsLocation = 1
        const val TypeCriteriaException = 2
        const val TypeNetWorkLocation = 3
    }
}

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation)
}

class LocationClientOption {
    var coorType = "gcj02"
    var isOpenGps = false
    var scanSpan = 0
}

class LocationClient(private val context: Context) {
    var locOption = LocationClientOption()
    private val listeners = ArrayList<BDAbstractLocationListener>()
    private var fixes: LocationListener? = null

    fun registerLocationListener(listener: BDAbstractLocationListener) {
        listeners += listener
    }

    fun start() {
        stop()
        val option = locOption
        fixes = Fixes.start(context, option.isOpenGps, option.scanSpan < 1000) {
            val gcj = Fixes.wgsToGcj(it.latitude, it.longitude)
            val point = when (option.coorType) {
                "bd09ll" -> Fixes.gcjBd(gcj[0], gcj[1], true)
                "gcj02" -> gcj
                else -> doubleArrayOf(it.latitude, it.longitude)
            }
            val type = if (it.provider == LocationManager.GPS_PROVIDER) BDLocation.TypeGpsLocation else BDLocation.TypeNetWorkLocation
            answer(BDLocation(type, point[0], point[1], it.altitude, it.accuracy, it.speed))
        }
        if (fixes == null) answer(BDLocation(BDLocation.TypeCriteriaException, 0.0, 0.0, 0.0, 0f, 0f))
    }

    fun stop() {
        Fixes.stop(context, fixes)
        fixes = null
    }

    private fun answer(location: BDLocation) = listeners.toList().forEach { it.onReceiveLocation(location) }

    companion object {
        var privacyAgreed = false
            private set

        @JvmStatic
        fun setAgreePrivacy(agree: Boolean) {
            privacyAgreed = agree
        }
    }
}
