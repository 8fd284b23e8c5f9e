/*
 * Receives a searcher's page of places, or its error message.
 */
package com.syvonix.mop.plugins.maps.location.poi.searcher

import com.syvonix.mop.plugins.maps.location.model.PoiItem

interface PoiSearchCallback {
    fun onSuccess(poiList: List<PoiItem>?, city: String?)

    fun onFailure(err: String?)
}
