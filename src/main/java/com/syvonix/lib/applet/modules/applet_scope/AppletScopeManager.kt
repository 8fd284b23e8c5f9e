package com.syvonix.lib.applet.modules.applet_scope

import android.app.AlertDialog
import android.content.Context
import com.syvonix.lib.applet.main.host.Host

/**
 * The scopes the user has allowed or refused an applet. Each scope is asked once per applet, on the
 * host's screen, and the answer is kept; a request is granted when all of its scopes are allowed.
 */
class AppletScopeManager(context: Context, appId: String) {
    /**
     * One preferences file per appId, so each applet's answers are kept apart.
     */
    private val answers = context.getSharedPreferences("applet_scope_$appId", Context.MODE_PRIVATE)

    fun requestScope(host: Host, request: ScopeRequest, callback: (Boolean) -> Unit) {
        val unasked = request.scopes.filterNot { answers.contains(it) }
        // A single stored refusal fails the whole request without asking, even when other scopes
        // are still unasked.
        if (request.scopes.any { answers.contains(it) && !answers.getBoolean(it, false) }) return callback(false)
        if (unasked.isEmpty()) return callback(true)
        fun answer(allowed: Boolean) {
            // Only the scopes just asked are stored, and all of them get the one answer.
            answers.edit().apply { unasked.forEach { putBoolean(it, allowed) } }.apply()
            callback(allowed)
        }
        AlertDialog.Builder(host.activity)
            .setTitle("授权申请")
            .setMessage("小程序申请使用：${unasked.joinToString("、")}")
            .setCancelable(false)
            .setPositiveButton("允许") { _, _ -> answer(true) }
            .setNegativeButton("拒绝") { _, _ -> answer(false) }
            .show()
    }
}
