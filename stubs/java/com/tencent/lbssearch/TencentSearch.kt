/*
 * Stand-in for Tencent's place-search SDK (com.tencent.lbssearch, its param/result types gathered
 * here): a nearby keyword search over the place data of mapstandin.Places, in GCJ-02.
 */
package com.tencent.lbssearch

import android.content.Context
import mapstandin.Places

/**
 * Runs a nearby keyword search on the Places data once Places.later reports. Offline it calls
 * onFailure(-1); otherwise it calls onSuccess(200) with each match mapped to title, address,
 * location and city.
 */
class Location(val lat: Double, val lng: Double)

class SearchParam(val keyword: String, val boundary: Nearby) {
    internal var index = 1
    internal var size = 10

    fun pageIndex(index: Int) = apply { this.index = index }

    fun pageSize(size: Int) = apply { this.size = size }

    class Nearby(val point: Location, val radius: Int)
}

class SearchResultObject(val data: List<SearchResultData>) {
    class SearchResultData(val title: String, val address: String, val location: Location, val ad_info: AdInfo)

    class AdInfo(val city: String)
}

interface HttpResponseListener<T> {
    fun onSuccess(statusCode: Int, result: T)

    fun onFailure(statusCode: Int, message: String?, throwable: Throwable?)
}

class TencentSearch(private val context: Context) {
    fun search(param: SearchParam, listener: HttpResponseListener<SearchResultObject>) {
        val nearby = param.boundary
        Places.later(context) { online ->
            if (!online) {
                listener.onFailure(-1, "network unavailable", null)
            } else {
                listener.onSuccess(200, SearchResultObject(
                    Places.search(param.keyword, nearby.point.lat, nearby.point.lng, nearby.radius, param.index, param.size).map {
                        SearchResultObject.SearchResultData(it.name, it.address, Location(it.latitude, it.longitude), SearchResultObject.AdInfo(it.city))
                    }))
            }
        }
    }
}
