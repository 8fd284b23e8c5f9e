/*
 * Runs single location requests for the host's activity and keeps each started client in pending
 * until it answers or stop is called. start wraps the caller's callback, so the first result or
 * failure removes and destroys the client before passing the answer on. stop destroys every client
 * that remains.
 */
package com.syvonix.mop.plugins.maps.location.client

import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.sdk.location.CoordType
import com.syvonix.lib.applet.sdk.location.ILocationClient
import com.syvonix.lib.applet.sdk.location.LocationCallback
import com.syvonix.lib.applet.sdk.location.model.Location
import com.syvonix.mop.plugins.maps.location.LocationUtils
import com.syvonix.mop.plugins.maps.location.client.impl.createLocationClient

/**
 * One fix per [start], from the location client of the SDK that getLocation is set to use
 * (LocationUtils.getLocationSdk); [stop] ends the fixes still pending.
 */
class LocationFetcher(private val host: Host) {
    private val pending = LinkedHashSet<ILocationClient>()

    fun start(isHighAccuracy: Boolean, coordType: CoordType, callback: LocationCallback) {
        val context = host.activity
        // The wrapper reads client only when it answers, so no answer may arrive while
        // createLocationClient is still building it.
        lateinit var client: ILocationClient
        val answer = object : LocationCallback by callback {
            override fun onLocationResult(location: Location) = done(client) { callback.onLocationResult(location) }

            override fun onFailure(errMsg: String?) = done(client) { callback.onFailure(errMsg) }
        }
        client = createLocationClient(LocationUtils.getLocationSdk(context), context, true, isHighAccuracy, true, coordType, answer)
        pending += client
        client.startLocation()
    }

    fun stop() {
        pending.toList().forEach { it.destroy() }
        pending.clear()
    }

    private fun done(client: ILocationClient, block: () -> Unit) {
        // remove returns false for a second answer or for one arriving after stop, so each start
        // gives the callback at most one answer.
        if (pending.remove(client)) {
            client.destroy()
            block()
        }
    }
}
