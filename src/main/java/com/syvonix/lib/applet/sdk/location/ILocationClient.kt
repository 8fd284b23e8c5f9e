package com.syvonix.lib.applet.sdk.location

interface ILocationClient {
    /**
     * Results and failures go to the LocationCallback the client was created with.
     */
    fun startLocation()

    /**
     * Stops locating; no more results reach the callback.
     */
    fun destroy()
}
