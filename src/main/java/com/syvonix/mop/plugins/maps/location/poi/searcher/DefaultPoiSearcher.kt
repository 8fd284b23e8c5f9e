/*
 * Asks Tencent's search for one nearby page of places around the point, using one TencentSearch
 * kept per searcher, and maps each result to a PoiItem.
 */
package com.syvonix.mop.plugins.maps.location.poi.searcher

import android.content.Context
import com.syvonix.mop.plugins.maps.location.model.PoiItem
import com.syvonix.mop.plugins.maps.map.model.LatLng
import com.tencent.lbssearch.HttpResponseListener
import com.tencent.lbssearch.Location
import com.tencent.lbssearch.SearchParam
import com.tencent.lbssearch.SearchResultObject
import com.tencent.lbssearch.TencentSearch

/**
 * Searches with Tencent's place search; points in GCJ-02.
 */
class DefaultPoiSearcher(context: Context) : AbstractPoiSearcher() {
    private val tencentSearch = TencentSearch(context.applicationContext)

    override fun search(keyword: String, latLng: LatLng, pageNum: Int, done: (List<PoiItem>?, String?) -> Unit) {
        // The page index and size go to the SDK unchanged, within RADIUS metres of the point.
        val param = SearchParam(keyword, SearchParam.Nearby(Location(latLng.latitude, latLng.longitude), RADIUS))
            .pageIndex(pageNum).pageSize(PAGE_SIZE)
        tencentSearch.search(param, object : HttpResponseListener<SearchResultObject> {
            override fun onSuccess(statusCode: Int, result: SearchResultObject) {
                // The city comes from the result's ad_info.
                done(result.data.map { PoiItem(it.title, it.address, it.ad_info.city, it.location.lat, it.location.lng) }, null)
            }

            override fun onFailure(statusCode: Int, message: String?, throwable: Throwable?) {
                // The message joins the status code and the message text, so a null message reads
                // as "null", for example "500 null".
                done(null, "$statusCode $message")
            }
        })
    }
}
