package com.syvonix.mop.plugins.maps.base

import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Base of the plug-in's map screens; the manifest gives them FinMopPluginsMapTheme.
 */
abstract class MapActivityBase : AppCompatActivity() {

    /**
     * The screens take their layout's views as present: Kotlin sees the framework's lookup as
     * nullable, and a missing view still gives null here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id) as T

    /**
     * Dark status-bar icons, on a light screen, unless the screen is in night mode.
     */
    open fun isStatusBarDarkMode() =
        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_YES

    /**
     * Colours the status bar to match the screen; called once the content view is set.
     */
    protected fun initBaseView() {
        // A white bar in day mode and a black bar at night.
        window.statusBarColor = if (isStatusBarDarkMode()) Color.WHITE else Color.BLACK
        // True asks for dark icons, which suit the white bar. At night, light icons suit the black
        // bar.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = isStatusBarDarkMode()
    }
}
