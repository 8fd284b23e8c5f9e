/*
 * Stand-in for AMap's search core types (com.amap.api.services.core): a point, a place and the
 * result codes.
 */
package com.amap.api.services.core

class LatLonPoint(val latitude: Double, val longitude: Double)

class PoiItem(val title: String, val snippet: String, val cityName: String, val latLonPoint: LatLonPoint)

/** The stand-in's own result codes. */
class AMapException {
    companion object {
        const val CODE_AMAP_SUCCESS = 0
        const val CODE_AMAP_CLIENT_NETWORK_EXCEPTION = 1
    }
}
