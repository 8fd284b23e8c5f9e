/*
 * Stand-in for the QQ SDK's Tencent class (not served by a registry): keeps the permission flag.
 */
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
