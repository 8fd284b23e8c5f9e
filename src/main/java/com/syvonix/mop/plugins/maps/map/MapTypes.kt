package com.syvonix.mop.plugins.maps.map

import com.syvonix.mop.plugins.maps.map.amap.AmapController
import com.syvonix.mop.plugins.maps.map.baidu.BaiduController
import com.syvonix.mop.plugins.maps.map.google.GoogleController

/**
 * Tells the map kinds apart: AMap, Baidu and Google; anything else is Tencent's.
 */
object MapTypes {
    /**
     * No Tencent check exists: a MapInstance matching none of these three is treated as Tencent's.
     */
    fun isAmap(map: MapInstance) = map is AmapController

    fun isBaidu(map: MapInstance) = map is BaiduController

    fun isGoogle(map: MapInstance) = map is GoogleController
}
