/*
 * Debug logging that writes the word null for a null message.
 */
package com.syvonix.lib.applet.modules.log

import android.util.Log

object FLog {

    fun d(tag: String, msg: String?) {
        Log.d(tag, msg ?: "null")
    }
}
