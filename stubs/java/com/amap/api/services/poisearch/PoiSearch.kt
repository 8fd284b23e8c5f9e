/*
 * Stand-in for AMap's place search (com.amap.api.services.poisearch): a nearby keyword search over
 * the place data of mapstandin.Places, in GCJ-02.
 */
package com.amap.api.services.poisearch

import android.content.Context
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import mapstandin.Places

class PoiResult(val pois: ArrayList<PoiItem>)

class PoiSearch(private val context: Context, private val query: Query) {
    var bound: SearchBound? = null
    private var listener: OnPoiSearchListener? = null

    fun setOnPoiSearchListener(listener: OnPoiSearchListener) {
        this.listener = listener
    }

    fun searchPOIAsyn() {
        val center = bound!!.center
        Places.later(context) { online ->
            if (!online) {
                listener?.onPoiSearched(null, AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION)
            } else {
                val places = Places.search(query.query, center.latitude, center.longitude, bound!!.radiusInMeters, query.pageNum, query.pageSize)
                listener?.onPoiSearched(PoiResult(places.mapTo(ArrayList()) {
                    PoiItem(it.name, it.address, it.city, LatLonPoint(it.latitude, it.longitude))
                }), AMapException.CODE_AMAP_SUCCESS)
            }
        }
    }

    /**
     * ctgr and city are ignored here, whereas AMap's search uses them to filter by place category
     * and city.
     */
    class Query(val query: String, ctgr: String, city: String) {
        var pageSize = 20
        var pageNum = 1
    }

    class SearchBound(val center: LatLonPoint, val radiusInMeters: Int)

    interface OnPoiSearchListener {
        fun onPoiSearched(result: PoiResult?, rCode: Int)
    }
}
