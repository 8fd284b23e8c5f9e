/*
 * Stand-in for AMap's location SDK (com.amap.api.location): fixes from Android's LocationManager
 * through mapstandin.Fixes, answered in GCJ-02.
 */
package com.amap.api.location

import android.content.Context
import android.location.LocationListener
import mapstandin.Fixes

class AMapLocation(location: android.location.Location) : android.location.Location(location) {
    var errorCode = 0
    var errorInfo = "success"
}

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation)
}

class AMapLocationClientOption {
    internal var once = false
    internal var mode = AMapLocationMode.Hight_Accuracy

    fun setOnceLocation(once: Boolean) = apply { this.once = once }

    fun setLocationMode(mode: AMapLocationMode) = apply { this.mode = mode }

    /**
     * Only two modes are declared here, whereas AMap's enum also has Device_Sensors.
     */
    enum class AMapLocationMode { Battery_Saving, Hight_Accuracy }
}

class AMapLocationClient(private val context: Context) {
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null
    private var fixes: LocationListener? = null

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun startLocation() {
        stopLocation()
        fixes = Fixes.start(context, option.mode == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy, option.once) {
            val point = Fixes.wgsToGcj(it.latitude, it.longitude)
            listener?.onLocationChanged(AMapLocation(it).apply { latitude = point[0]; longitude = point[1] })
        }
        if (fixes == null) {
            listener?.onLocationChanged(AMapLocation(android.location.Location("")).apply { errorCode = 13; errorInfo = "no location provider is enabled" })
        }
    }

    fun stopLocation() {
        Fixes.stop(context, fixes)
        fixes = null
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }
}
