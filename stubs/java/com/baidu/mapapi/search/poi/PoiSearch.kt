/*
 * Stand-in for Baidu's place search (com.baidu.mapapi.search.poi, not served): a nearby keyword
 * search over the place data of mapstandin.Places, in the coordinate type SDKInitializer holds;
 * pages count from 0.
 */
package com.baidu.mapapi.search.poi

import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import mapstandin.Fixes
import mapstandin.Places

/**
 * Answers a nearby search from the Places data once Places.later reports. Under BD09LL the centre
 * goes to GCJ-02 for the search and each hit comes back to BD-09. Offline answers NETWORK_ERROR
 * with a null list.
 */
class PoiResult(error: ERRORNO, val allPoi: List<PoiInfo>?) : SearchResult(error)

fun interface OnGetPoiSearchResultListener {
    fun onGetPoiResult(result: PoiResult)
}

class PoiNearbySearchOption {
    internal var keyword = ""
    internal var location: LatLng? = null
    internal var radius = 1000
    internal var pageNum = 0
    internal var pageCapacity = 10

    fun keyword(keyword: String) = apply { this.keyword = keyword }

    fun location(location: LatLng) = apply { this.location = location }

    fun radius(radius: Int) = apply { this.radius = radius }

    fun pageNum(pageNum: Int) = apply { this.pageNum = pageNum }

    fun pageCapacity(pageCapacity: Int) = apply { this.pageCapacity = pageCapacity }
}

class PoiSearch private constructor() {
    private var listener: OnGetPoiSearchResultListener? = null

    fun setOnGetPoiSearchResultListener(listener: OnGetPoiSearchResultListener) {
        this.listener = listener
    }

    fun searchNearby(option: PoiNearbySearchOption): Boolean {
        val bd = SDKInitializer.getCoordType() == CoordType.BD09LL
        val center = option.location!!.let { if (bd) Fixes.gcjBd(it.latitude, it.longitude, false) else doubleArrayOf(it.latitude, it.longitude) }
        Places.later(SDKInitializer.context) { online ->
            listener?.onGetPoiResult(if (!online) PoiResult(SearchResult.ERRORNO.NETWORK_ERROR, null) else PoiResult(SearchResult.ERRORNO.NO_ERROR,
                Places.search(option.keyword, center[0], center[1], option.radius, option.pageNum + 1, option.pageCapacity).map {
                    val point = if (bd) Fixes.gcjBd(it.latitude, it.longitude, true) else doubleArrayOf(it.latitude, it.longitude)
                    PoiInfo(it.name, it.address, it.city, LatLng(point[0], point[1]))
                }))
        }
        return true
    }

    fun destroy() {
        listener = null
    }

    companion object {
        @JvmStatic
        fun newInstance() = PoiSearch()
    }
}
