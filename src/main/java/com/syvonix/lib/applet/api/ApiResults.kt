package com.syvonix.lib.applet.api

import com.syvonix.lib.applet.interfaces.ICallback
import org.json.JSONObject

/**
 * The failure answer of an API call: {"errMsg": "<event>:fail <msg>"}.
 */
fun apiFail(event: String, msg: String?): JSONObject =
    JSONObject().put("errMsg", "$event:fail $msg")

/** The user refused the applet the scope the call needs. */
fun ICallback.authDeny(event: String) = onFail(apiFail(event, "auth deny"))

/** The user refused the Android permissions the call needs. */
fun ICallback.unauthorized(event: String, deniedPermissions: List<String>) =
    onFail(apiFail(event, "unauthorized, denied: ${deniedPermissions.joinToString()}"))

/** The host does not let applets ask for runtime permissions. */
fun ICallback.disableAuthorized(event: String) = onFail(apiFail(event, "disable authorized"))
