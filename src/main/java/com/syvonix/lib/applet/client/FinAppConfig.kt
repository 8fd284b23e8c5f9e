package com.syvonix.lib.applet.client

/**
 * The SDK's settings that the host hands in (FinAppEnv.finAppConfig).
 */
class FinAppConfig {
    /**
     * Handed to ThemeModeUtil.configActivityDarkMode. When false, screens stay light.
     */
    var uiConfig = UIConfig()

    /**
     * When set, the SDK never asks for a runtime permission itself; a missing permission is
     * reported as disallowed.
     */
    var isDisableRequestPermissions = false

    class UIConfig {
        /**
         * Screens follow the system's dark mode when set, and stay light otherwise.
         */
        var isAutoAdaptDarkMode = false
    }
}
