/*
 * Wraps an optional ValueCallback so each JavaScript evaluation result is logged first, then
 * passed on to it when present.
 */
package com.syvonix.mop.plugins.modules.webview

import android.webkit.ValueCallback

import com.syvonix.lib.applet.modules.log.FLog

internal class CallJsCallback(private val callback: ValueCallback<String?>?) :
    ValueCallback<String?> {

    override fun onReceiveValue(value: String?) {
        FLog.d("FinAppletWebView", "callJS : " + value)
        callback?.onReceiveValue(value) }
}
