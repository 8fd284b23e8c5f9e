package com.syvonix.lib.applet.api

import android.content.Context
import android.content.Intent
import com.syvonix.lib.applet.interfaces.ICallback
import org.json.JSONObject

/**
 * An extension API the host routes applet calls to: [apis] names the events it serves, [invoke]
 * answers one of them through the callback.
 */
abstract class AppletApi(val context: Context) {

    /**
     * The event names this API answers in invoke.
     */
    abstract fun apis(): Array<String>

    abstract fun invoke(appId: String, event: String, param: JSONObject, callback: ICallback)

    /**
     * Gets the results of screens started through callback.startActivityForResult. It does nothing
     * unless overridden.
     */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: ICallback) {
    }

    open fun onCreate() {
    }

    open fun onDestroy() {
    }
}

/**
 * An API whose calls don't depend on which applet makes them.
 */
abstract class BaseApi(context: Context) : AppletApi(context) {

    abstract fun invoke(event: String, param: JSONObject, callback: ICallback)

    /**
     * The applet's id is dropped, so subclasses see only the event.
     */
    override fun invoke(appId: String, event: String, param: JSONObject, callback: ICallback) {
        invoke(event, param, callback)
    }
}
