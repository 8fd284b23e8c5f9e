package com.syvonix.mop.plugins.maps.map.utils

import android.content.Context
import com.syvonix.mop.plugins.maps.location.LocationUtils

/**
 * The map SDKs' privacy consent and Baidu's coordinate type, from the application's manifest
 * meta-data fin_mop_plugins_maps_*; consent is false and the coordinate type BD09LL when unset.
 */
object InitializerUtils {
    fun isTencentPrivacyAgreed(context: Context) = flag(context, "tencent_privacy_agree")

    /**
     * AMap's flags in order: privacy shown, privacy contains the notice, user agreed.
     */
    fun getAmapPrivacyFlags(context: Context) =
        booleanArrayOf(flag(context, "amap_privacy_show"), flag(context, "amap_privacy_contains"), flag(context, "amap_privacy_agree"))

    fun isSdkAgreePrivacy(context: Context) = flag(context, "baidu_sdk_privacy_agree")

    fun isLocationAgreePrivacy(context: Context) = flag(context, "baidu_location_privacy_agree")

    /**
     * Baidu's coordinate type by its enum name: BD09LL or GCJ02.
     */
    fun getCoordType(context: Context): String =
        LocationUtils.metaData(context).getString("fin_mop_plugins_maps_baidu_coord_type", "BD09LL")

    /**
     * The name gets the prefix: "amap_privacy_agree" reads
     * fin_mop_plugins_maps_amap_privacy_agree.
     */
    private fun flag(context: Context, name: String) = LocationUtils.metaData(context).getBoolean("fin_mop_plugins_maps_$name")
}
