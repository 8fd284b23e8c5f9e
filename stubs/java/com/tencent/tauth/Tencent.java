/*
 * Stand-in for the QQ SDK's Tencent class (not served by a registry): the permission flag only the
 * real SDK would use.
 */
package com.tencent.tauth;

public class Tencent {

    public static void setIsPermissionGranted(boolean granted) {
    }
}
