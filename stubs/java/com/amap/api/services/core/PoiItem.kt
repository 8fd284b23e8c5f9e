/*
 * Stand-in for AMap's search core types (com.amap.api.services.core): a point, a place and the
 * result codes.
 */
package com.amap.api.services.core

class LatLonPoint(val latitude: Double, val longitude: Double)

class PoiItem(val title: String, val snippet: String, val cityName: String, val latLonPoint: LatLonPoint)

class AMapException : Exception() {
    companion object {
        const val CODE_AMAP_SUCCESS = 1000
        const val CODE_AMAP_CLIENT_NETWORK_EXCEPTION = 1804
    }
}
