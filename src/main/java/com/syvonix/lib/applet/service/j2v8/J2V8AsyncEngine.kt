/*
 * Runs mini-program JavaScript in a J2V8 runtime owned by a V8Executor, either a GameV8Executor or
 * an AppV8Executor depending on the "isGame" flag given to setup. The engine posts "executeScript"
 * and "add" messages to the executor. Inside the runtime, the registered MessageHandler applies
 * them to the engine's V8 and sends any script result to EngineHandler, which passes it to the
 * ValueCallback stored under a numeric id. setup must run before the other methods, because it
 * creates the map, the handler and the executor they use. Scripts posted before the runtime is set
 * up wait by polling the ready flag.
 */
package com.syvonix.lib.applet.service.j2v8

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.webkit.ValueCallback
import android.webkit.WebView

import androidx.annotation.Keep

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.appservice.AppService
import com.syvonix.lib.applet.modules.log.logSdkToService

class J2V8AsyncEngine(appService: AppService) : J2V8Engine(appService) {

    companion object {

    }

    private lateinit var v8Executor: V8Executor
    /**
     * Keyed by the string id that is also sent with the script. An entry is removed when its
     * result is delivered, so each callback fires at most once; onDestroy drops any still waiting.
     */
    private lateinit var postMessageValueCallbacks: MutableMap<String, ValueCallback<String>>
    private lateinit var handler: EngineHandler
    /**
     * Set true only at the end of the runtime setup task, after setupRuntime returns. Both
     * evaluateJavascript overloads wait on it, and onDestroy resets it.
     */
    private var ready: Boolean = false
    private var valueCallbackSeq = 0

    override fun evaluateJavascript(js: String, callback: ValueCallback<String>?) {
        logSdkToService(appInfo.appId, " j2v8 excuting: $js")
        // A blank script is answered at once with null and never reaches the runtime, so the
        // caller still gets exactly one answer.
        if (js.isBlank()) {
            callback?.onReceiveValue(null)
            return
        }

        val executeScriptTask = object : () -> Unit {
            override fun invoke() {
                try {
                    if (callback == null) {
                        v8Executor.postMessage("executeScript", js)
                    } else {
                        // Only scripts with a callback carry this third argument, and
                        // MessageHandler relies on its presence to decide whether to return the
                        // result. Example: the third call made with a callback is stored under "3"
                        // and posted as ("executeScript", js, "3").
                        val valueCallbackId = (++valueCallbackSeq).toString()
                        postMessageValueCallbacks[valueCallbackId] = callback
                        v8Executor.postMessage("executeScript", js, valueCallbackId)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        val postWhenReadyTask = object : () -> Unit {
            override fun invoke() {
                if (ready) {
                    executeScriptTask.invoke()
                } else {
                    // Retry every 20 ms until the V8 runtime is ready
                    handler.postDelayed({ invoke() }, 20L)
                }
            }
        }
        // Runs at once if the runtime is ready. Otherwise it reschedules itself on handler until
        // ready turns true or onDestroy removes the pending retry.
        postWhenReadyTask.invoke()
    }

    override fun onDestroy() {
        super.onDestroy()
        v8Executor.release()
        postMessageValueCallbacks.clear()
        // Clearing every callback and message also cancels pending readiness retries and
        // undelivered results, so no callback fires after destruction.
        handler.removeCallbacksAndMessages(null)
        ready = false
    }

    override fun setup(params: Bundle) {
        super.setup(params)
        postMessageValueCallbacks = mutableMapOf()
        handler = EngineHandler(this)

        val webViewUserAgentString = WebView(activity).settings.userAgentString
        val setupTask = object : (V8) -> Unit {
            override fun invoke(runtime: V8) {
                // Exposes MessageHandler.messageHandler to JavaScript as the global function
                // "messageHandler", the same name given to the executor below, with its arguments
                // passed as one V8Array.
                runtime.registerJavaMethod(
                    MessageHandler(this@J2V8AsyncEngine),
                    "messageHandler",
                    "messageHandler",
                    arrayOf(V8Array::class.java)
                )

                setupRuntime(runtime, webViewUserAgentString)
                ready = true
            }
        }

        val isGame = params.getBoolean("isGame", false)
        v8Executor = if (isGame) {
            object : GameV8Executor(activity, "messageHandler") {
                override fun onRuntimeCreated(runtime: V8) {
                    setupTask.invoke(runtime)
                }
            }
        } else {
            object : AppV8Executor(activity, "messageHandler") {
                override fun onRuntimeCreated(runtime: V8) {
                    setupTask.invoke(runtime)
                }
            }
        }

        v8Executor.start()
    }

    override fun setStartParams(params: FinAppInfo.StartParams) {
        val paramsJson = buildLaunchOptions(params)
        // Unlike evaluateJavascript, this posts without waiting for ready. When buildLaunchOptions
        // returns null, _launchOption is set to the string "{}".
        v8Executor.postMessage("add", "_launchOption", paramsJson?.toString() ?: "{}")
    }

    override fun evaluateJavascript(js: String, log: Boolean) {
        if (log) {
            logSdkToService(appInfo.appId, js)
        }

        val executeScriptRunnable = object : () -> Unit {
            override fun invoke() {
                try {
                    v8Executor.postMessage("executeScript", js)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val postMessageRunnable = object : () -> Unit {
            override fun invoke() {
                if (ready) {
                    executeScriptRunnable.invoke()
                } else {
                    // Retry every 20 ms until the V8 runtime is ready
                    handler.postDelayed({ invoke() }, 20L)
                }
            }
        }
        postMessageRunnable.invoke()
    }

    @Keep
    class MessageHandler(private val engine: J2V8AsyncEngine) {
        private val handler: EngineHandler
            get() = engine.handler
        private val v8: V8
            get() = engine.v8

        @Keep
        fun messageHandler(v8Array: V8Array) {
            val params = v8Array.length()
            val action = v8Array[0]
            when (action) {
                "add" -> {
                    if (params < 3) return
                    val name = v8Array[1]?.toString() ?: return
                    // Only V8Object, String, Int, Double and Boolean values become globals; any
                    // other type is skipped without error. Example: ("add", "_launchOption", "{}")
                    // sets the global _launchOption to the string "{}".
                    when (val value = v8Array[2]) {
                        is V8Object -> {
                            v8.add(name, value)
                        }
                        is String -> {
                            v8.add(name, value)
                        }
                        is Int -> {
                            v8.add(name, value)
                        }
                        is Double -> {
                            v8.add(name, value)
                        }
                        is Boolean -> {
                            v8.add(name, value)
                        }
                    }
                }
                "executeScript" -> {
                    if (params < 2) return
                    val script = v8Array[1]?.toString()
                    if (script.isNullOrBlank()) {
                        return
                    }
                    // With two arguments the result is discarded, and the finally block still
                    // releases it after the early return. With a third argument the result's
                    // string form is kept; for example, a script ending in 1 + 1 gives "2".
                    val result = try {
                        val res = v8.executeScript(script)
                        try {
                            if (params <= 2) return
                            res?.toString()
                        } finally {
                            (res as? V8Value)?.release()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A waiting callback still gets its answer, null, and leaves the map.
                        if (params <= 2) return
                        null
                    }
                    val valueCallbackId = v8Array[2]?.toString()
                    if (valueCallbackId.isNullOrBlank()) {
                        return
                    }

                    handler
                        .obtainMessage(1, mapOf("valueCallbackId" to valueCallbackId, "result" to result))
                        .sendToTarget()

                }
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that ran setup, and callbacks run there.
     */
    class EngineHandler(private val engine: J2V8AsyncEngine) : Handler() {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    val data = msg.obj as? Map<*, *> ?: return
                    val valueCallbackId = data["valueCallbackId"] as String?
                    engine.postMessageValueCallbacks.remove(valueCallbackId)
                        ?.onReceiveValue(data["result"] as String?)
                }
            }
        }
    }
}
