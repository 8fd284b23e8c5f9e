/*
 * Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi, not served): keeps the
 * application context, the privacy consent and the coordinate type that its searches use.
 */
package com.baidu.mapapi

import android.content.Context

enum class CoordType { BD09LL, GCJ02 }

object SDKInitializer {
    internal var context: Context? = null
    var privacyAgreed = false
        private set
    private var coordType = CoordType.BD09LL

    @JvmStatic
    fun setAgreePrivacy(context: Context, agree: Boolean) {
        privacyAgreed = agree
    }

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun setCoordType(type: CoordType) {
        coordType = type
    }

    @JvmStatic
    fun getCoordType() = coordType
}
