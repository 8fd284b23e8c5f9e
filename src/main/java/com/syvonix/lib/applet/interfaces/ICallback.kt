package com.syvonix.lib.applet.interfaces

import android.content.Intent
import org.json.JSONObject

/**
 * Handed in by the host with each API call: the answer goes back through it, and a screen whose
 * result the API waits for is started through it (the result comes to the API's onActivityResult).
 */
interface ICallback {
    fun onSuccess(result: JSONObject?)

    /**
     * Failure without a body. onFail(result) carries an errMsg like the ones apiFail builds.
     */
    fun onFail()

    fun onFail(result: JSONObject?)

    fun startActivityForResult(intent: Intent, requestCode: Int)
}
