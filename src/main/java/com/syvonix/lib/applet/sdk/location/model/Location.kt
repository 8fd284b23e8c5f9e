package com.syvonix.lib.applet.sdk.location.model

/**
 * A fix in the coordinate system named by coordType ("wgs84", "gcj02", "bd09ll"); speed in m/s,
 * accuracies in metres, altitude in metres (0 when not asked for).
 */
data class Location(
    val coordType: String,
    val latitude: Double,
    val longitude: Double,
    val speed: Float,
    val accuracy: Float,
    val altitude: Double,
    val verticalAccuracy: Float,
    val horizontalAccuracy: Float
)
