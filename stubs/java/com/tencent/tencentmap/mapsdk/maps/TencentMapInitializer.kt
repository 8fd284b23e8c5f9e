/*
 * Stand-in for the Tencent map SDK's initializer (missing from the served build): keeps the
 * privacy consent it is given.
 */
package com.tencent.tencentmap.mapsdk.maps

object TencentMapInitializer {
    var privacyAgreed = false
        private set

    @JvmStatic
    fun setAgreePrivacy(agree: Boolean) {
        privacyAgreed = agree
    }
}
