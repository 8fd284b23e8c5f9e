/*
 * Stateless singleton that only logs the value returned by the environment-setup script.
 */
package com.syvonix.mop.plugins.modules.webview

import android.webkit.ValueCallback

import com.syvonix.lib.applet.modules.log.FLog

internal object SetEnvCallback : ValueCallback<String?> {

    override fun onReceiveValue(value: String?) {
        FLog.d("FinAppletWebView", "setEnv : " + value)
    }
}
