/*
 * Runs one AMap PoiSearch per page, bounded to RADIUS metres around the point, and maps AMap's
 * POIs to PoiItem for done.
 */
package com.syvonix.mop.plugins.maps.location.poi.searcher

import android.content.Context
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.syvonix.mop.plugins.maps.location.model.PoiItem
import com.syvonix.mop.plugins.maps.map.model.LatLng

/**
 * Searches with AMap's place search; points in GCJ-02.
 */
class AmapPoiSearcher(context: Context) : AbstractPoiSearcher() {
    /**
     * Only the application context is kept, so the searcher holds no activity.
     */
    private val context = context.applicationContext

    override fun search(keyword: String, latLng: LatLng, pageNum: Int, done: (List<PoiItem>?, String?) -> Unit) {
        val query = PoiSearch.Query(keyword, "", "").apply {
            pageSize = PAGE_SIZE
            // The page number is passed as given, whereas Baidu's searcher subtracts one.
            this.pageNum = pageNum
        }
        PoiSearch(context, query).apply {
            bound = PoiSearch.SearchBound(LatLonPoint(latLng.latitude, latLng.longitude), RADIUS)
            setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                    // A null result or any code other than success fails, with the code in the
                    // message.
                    if (result == null || rCode != AMapException.CODE_AMAP_SUCCESS) done(null, "error code $rCode")
                    else done(result.pois.map {
                        // The snippet serves as the address.
                        PoiItem(it.title, it.snippet, it.cityName, it.latLonPoint.latitude, it.latLonPoint.longitude)
                    }, null)
                }
            })
        }.searchPOIAsyn()
    }
}
