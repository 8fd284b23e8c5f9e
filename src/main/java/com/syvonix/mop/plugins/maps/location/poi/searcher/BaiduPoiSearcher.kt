/*
 * Asks Baidu's nearby search for one page around the point, using a fresh PoiSearch for each
 * request.
 */
package com.syvonix.mop.plugins.maps.location.poi.searcher

import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.poi.PoiNearbySearchOption
import com.baidu.mapapi.search.poi.PoiSearch
import com.syvonix.mop.plugins.maps.location.model.PoiItem
import com.syvonix.mop.plugins.maps.map.model.LatLng

/**
 * Searches with Baidu's place search, whose pages count from 0; points in the SDK's coordinate type.
 */
class BaiduPoiSearcher : AbstractPoiSearcher() {

    override fun search(keyword: String, latLng: LatLng, pageNum: Int, done: (List<PoiItem>?, String?) -> Unit) {
        val poiSearch = PoiSearch.newInstance()
        // Each search object destroys itself when it answers, so it serves exactly one request.
        poiSearch.setOnGetPoiSearchResultListener { result ->
            poiSearch.destroy()
            // Errors pass the enum name as the message; a null place list counts as an empty
            // success.
            if (result.error != SearchResult.ERRORNO.NO_ERROR) done(null, result.error.name)
            else done(result.allPoi.orEmpty().map { PoiItem(it.name, it.address, it.city, it.location.latitude, it.location.longitude) }, null)
        }
        // Page 1 of the list becomes Baidu's page 0.
        poiSearch.searchNearby(PoiNearbySearchOption().keyword(keyword)
            .location(com.baidu.mapapi.model.LatLng(latLng.latitude, latLng.longitude))
            .radius(RADIUS).pageNum(pageNum - 1).pageCapacity(PAGE_SIZE))
    }
}
