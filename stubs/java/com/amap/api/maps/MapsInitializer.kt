/*
 * Stand-in for AMap's MapsInitializer (com.amap.api.maps): keeps the privacy flags it is given.
 */
package com.amap.api.maps

import android.content.Context

object MapsInitializer {
    var privacyFlags = BooleanArray(3)
        private set

    @JvmStatic
    fun updatePrivacyShow(context: Context, show: Boolean, containsPrivacy: Boolean) {
        privacyFlags = booleanArrayOf(show, containsPrivacy, privacyFlags[2])
    }

    @JvmStatic
    fun updatePrivacyAgree(context: Context, agree: Boolean) {
        privacyFlags = booleanArrayOf(privacyFlags[0], privacyFlags[1], agree)
    }
}
