/*
 * Stand-in for the Baidu search SDK's core types (com.baidu.mapapi.search.core, not served).
 */
package com.baidu.mapapi.search.core

import com.baidu.mapapi.model.LatLng

open class SearchResult(@JvmField val error: ERRORNO) {
    enum class ERRORNO { NO_ERROR, NETWORK_ERROR }
}

class PoiInfo(val name: String, val address: String, val city: String, val location: LatLng)
