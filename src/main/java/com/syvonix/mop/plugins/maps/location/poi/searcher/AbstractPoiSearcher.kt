package com.syvonix.mop.plugins.maps.location.poi.searcher

import com.syvonix.mop.plugins.maps.location.model.PoiItem
import com.syvonix.mop.plugins.maps.map.model.LatLng

/**
 * Pages of places near a point (pages count from 1): all of them for the location list, those
 * matching a keyword for the search list. cancelSearch drops the answer of the search under way.
 */
abstract class AbstractPoiSearcher {
    private var locationPoiCallback: PoiSearchCallback? = null
    private var searchPoiCallback: PoiSearchCallback? = null
    /**
     * This is bumped by each search and each cancel, and a search answer whose id is no longer the
     * latest is dropped. E.g. search 3 answers after search 4 began, so it is ignored.
     */
    private var searchId = 0

    fun getLocationPoiCallback() = locationPoiCallback

    fun setLocationPoiCallback(callback: PoiSearchCallback?) {
        locationPoiCallback = callback
    }

    fun setSearchPoiCallback(callback: PoiSearchCallback?) {
        searchPoiCallback = callback
    }

    fun getLocationPoi(latLng: LatLng, pageNum: Int) {
        // Location pages are not versioned: every answer reaches locationPoiCallback, however
        // late.
        search("", latLng, pageNum) { list, err -> answer(locationPoiCallback, list, err) }
    }

    fun searchNearPoi(keyword: String, latLng: LatLng, pageNum: Int) {
        val id = ++searchId
        search(keyword, latLng, pageNum) { list, err -> if (id == searchId) answer(searchPoiCallback, list, err) }
    }

    fun cancelSearch() {
        searchId++
    }

    fun destroy() {
        // Answers still arriving after destroy go to no callback.
        locationPoiCallback = null
        searchPoiCallback = null
    }

    /**
     * Asks the SDK for one page of places within [RADIUS] metres; [done] gets the places or an error.
     */
    protected abstract fun search(keyword: String, latLng: LatLng, pageNum: Int, done: (List<PoiItem>?, String?) -> Unit)

    private fun answer(callback: PoiSearchCallback?, list: List<PoiItem>?, err: String?) {
        // A null list means failure; success never passes a city.
        if (list == null) callback?.onFailure(err) else callback?.onSuccess(list, null)
    }

    companion object {
        /**
         * 20 places per page, within 5000 metres.
         */
        const val PAGE_SIZE = 20
        const val RADIUS = 5000
    }
}
