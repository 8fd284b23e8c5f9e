/*
 * Sends a GPS fix through Robolectric's shadow LocationManager to the location listeners that the
 * code under test has registered. The fix is stamped with the current wall-clock and
 * elapsed-realtime times.
 */
package com.syvonix.mop.plugins.maps.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import org.robolectric.Shadows.shadowOf

/**
 * Hands Robolectric's LocationManager a fresh GPS fix, with what [more] sets.
 */
fun simulateFix(context: Context, latitude: Double, longitude: Double, more: Location.() -> Unit = {}) {
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // Runs last, so the caller can override the coordinates or either time stamp.
        more()
    })
}
