/*
 * Sets one activity's own night mode from the host's UI config: it follows the system when
 * auto-adapt is on and stays light otherwise.
 */
package com.syvonix.lib.applet.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.syvonix.lib.applet.client.FinAppConfig

object ThemeModeUtil {
    fun configActivityDarkMode(activity: AppCompatActivity, uiConfig: FinAppConfig.UIConfig) {
        activity.delegate.localNightMode =
            if (uiConfig.isAutoAdaptDarkMode) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else AppCompatDelegate.MODE_NIGHT_NO
    }
}
