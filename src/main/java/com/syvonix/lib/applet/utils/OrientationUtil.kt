package com.syvonix.lib.applet.utils

import android.app.Activity
import android.content.pm.ActivityInfo

object OrientationUtil {
    /**
     * The SDK's own screens take the applet's default orientation, portrait.
     */
    fun configOrientation(activity: Activity) {
        // Overrides the orientation from the manifest and ignores device rotation.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
