package com.syvonix.lib.applet.modules.ext

import android.graphics.Color
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Lets the content draw under the status bar, tinted [color] (transparent when null), with dark
 * icons when [darkMode].
 */
fun Window.setStatusBarTransparent(color: Int?, darkMode: Boolean) {
    WindowCompat.setDecorFitsSystemWindows(this, false)
    statusBarColor = color ?: Color.TRANSPARENT
    // A light status bar means dark icons, so true suits a light background.
    WindowInsetsControllerCompat(this, decorView).isAppearanceLightStatusBars = darkMode
}
