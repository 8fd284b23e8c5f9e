/*
 * Holds the SDK settings process-wide; PermissionRequest reads its permission switch.
 */
package com.syvonix.lib.applet.main

import com.syvonix.lib.applet.client.FinAppConfig

object FinAppEnv {
    var finAppConfig = FinAppConfig()
}
