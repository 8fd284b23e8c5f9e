package com.syvonix.mop.plugins.maps.map.m

import com.syvonix.mop.plugins.maps.map.MapInstance
import com.syvonix.mop.plugins.maps.map.g.TypeTwoController
import com.syvonix.mop.plugins.maps.map.i.TypeOneController
import com.syvonix.mop.plugins.maps.map.k.TypeThreeController

/**
 * Tells the map kinds apart: one is AMap, two Baidu, three Google; anything else is Tencent's.
 */
object MapTypes {
    fun isTypeOne(map: MapInstance) = map is TypeOneController

    fun isTypeTwo(map: MapInstance) = map is TypeTwoController

    fun isTypeThree(map: MapInstance) = map is TypeThreeController
}
