package com.syvonix.mop.plugins.maps.map.model

/**
 * A marker as addMarkers receives it (read by Gson); the id is what later calls name it by.
 */
data class Marker(
    val id: Long?,
    val latitude: Double,
    val longitude: Double,
    val rotate: Float,
    val anchor: Anchor?,
    val callout: Callout?
)
