package com.syvonix.mop.plugins.maps.map.model

/**
 * A point on the map, in degrees; each map kind turns it into its own SDK's point.
 */
data class LatLng(val latitude: Double, val longitude: Double)
