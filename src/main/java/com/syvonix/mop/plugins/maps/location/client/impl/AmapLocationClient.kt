/*
 * Locates with an AMapLocationClient built on the application context, with its once and accuracy
 * options set in the initializer. Each answer goes either through deliver or straight to
 * onFailure.
 */
package com.syvonix.mop.plugins.maps.location.client.impl

import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.syvonix.lib.applet.sdk.location.CoordType
import com.syvonix.lib.applet.sdk.location.LocationCallback

/**
 * Locates with AMap's location SDK, which answers in GCJ-02 only.
 */
class AmapLocationClient(
    context: Context, isOnce: Boolean, isHighAccuracy: Boolean, needAltitude: Boolean, coordType: CoordType, callback: LocationCallback
) : BaseLocationClient(isOnce, isHighAccuracy, needAltitude, coordType, callback) {
    private val client = AMapLocationClient(context.applicationContext).apply {
        setLocationOption(AMapLocationClientOption().setOnceLocation(isOnce).setLocationMode(
            if (isHighAccuracy) AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            else AMapLocationClientOption.AMapLocationMode.Battery_Saving))
        setLocationListener {
            // errorCode 0 is a fix and is always labelled GCJ02, whatever coordType was asked for;
            // any other code passes errorInfo to onFailure.
            if (it.errorCode == 0) deliver(it.latitude, it.longitude, it.altitude, it.accuracy, it.speed, CoordType.GCJ02)
            else callback.onFailure(it.errorInfo)
        }
    }

    override fun startLocation() {
        // The callback hears of the start before the SDK begins.
        callback.onStartLocation()
        client.startLocation()
    }

    override fun destroy() = client.onDestroy()
}
