/*
 * Hosts an applet screen that binds, through an action built from its own package name, to an AIDL
 * service and keeps a two-way link with it. Outgoing calls go through invokeAidlServerApi, which
 * runs them at once when connected and otherwise queues them until onServiceConnected replays
 * them. On each connection, ProcessCallback is registered so the service side can call back into
 * this activity. Those callbacks arrive on binder threads. Many of them pass through
 * checkFinAppProcess and are posted to the UI thread before reaching open hooks that subclasses
 * override. Transition animations fetched from the service are kept in a map and used when the
 * task is moved to the front or back.
 */
package com.syvonix.lib.applet.main

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Process
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.widget.FrameLayout
import androidx.core.app.ActivityOptionsCompat
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppProcessClient
import com.syvonix.lib.applet.ipc.AidlServerApi
import com.syvonix.lib.applet.ipc.FinAppProcess
import com.syvonix.lib.applet.ipc.IAppletProcessCallback
import com.syvonix.lib.applet.ipc.IFinAppAidlServer
import com.syvonix.lib.applet.ipc.ResultCallback
import com.syvonix.lib.applet.ipc.ScreenshotCallback
import com.syvonix.lib.applet.modules.base.BaseActivity
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.modules.webview.WebViewHelper
import com.syvonix.lib.applet.sdk.model.Performance
import com.syvonix.lib.applet.utils.prepareMoveTaskToBack
import com.syvonix.lib.applet.widget.ToastView
import org.json.JSONObject
import java.util.concurrent.CountDownLatch

/**
 * Base versions of the open hooks do nothing or return empty values, and getAppContext throws, so
 * a subclass must override those that the callbacks below reach.
 */
open class FinAppBaseActivity : BaseActivity(), FinAppContextProvider {
    /**
     * Set true only in onServiceConnected and false only in onServiceDisconnected;
     * invokeAidlServerApi uses it to choose between calling now and queueing.
     */
    private var isServiceConnected: Boolean = false
    /**
     * Proxy for the bound service; it stays set after a disconnection, so isServiceConnected, not
     * this being non-null, decides whether calls run.
     */
    private var appAidlServer: IFinAppAidlServer? = null
    /**
     * One stub instance for the activity's life, so the object unregistered in onDestroy is the
     * same one registered on connect.
     */
    private val callback = ProcessCallback()
    /**
     * Time of the bind in onCreate; invokeAidlServerApi binds again for a queued call only once
     * more than 1000 ms have passed since it.
     */
    private var initialBindServiceTime: Long = 0
    /**
     * Calls made while disconnected, kept in call order and emptied after the replay in
     * onServiceConnected.
     */
    private var toBeInvokedAidlServerApis = arrayListOf<AidlServerApi>()
    /**
     * Animation resource ids, all 0 until getActivityTransitionAnim answers; 0 passed to
     * overridePendingTransition or makeCustomAnimation means no custom animation.
     */
    private val activityTransitionAnim = mutableMapOf(
        MAP_KEY_TO_FRONT_ENTER_ANIM to 0,
        MAP_KEY_TO_FRONT_EXIT_ANIM to 0,
        MAP_KEY_TO_BACK_ENTER_ANIM to 0,
        MAP_KEY_TO_BACK_EXIT_ANIM to 0
    )

    companion object {
        private const val TAG = "FinAppBaseActivity"
        // Intent extra keys for this class and its subclasses; of these, only EXTRA_FIN_APP_CONFIG
        // is written here, in setUserId.
        const val EXTRA_IS_SINGLE_PROCESS = "isSingleProcess"
        const val EXTRA_IS_SINGLE_TASK = "isSingleTask"
        const val EXTRA_SESSION_ID = "sessionId"
        const val EXTRA_FIN_APP_INFO = "finAppInfo"
        const val EXTRA_FIN_APP_CONFIG = "finAppConfig"
        const val EXTRA_FIN_APP_EXTENSION_API_WHITE_LIST = "finAppExtensionWhiteList"
        const val EXTRA_FIN_FROM_REQUESTED_ORIENTATION = "requestedOrientation"
        const val EXTRA_ERROR = "error"
        // Keys of activityTransitionAnim; onCreate reads the same keys from the map the service
        // returns.
        const val MAP_KEY_TO_FRONT_ENTER_ANIM = "toFrontEnterAnim"
        const val MAP_KEY_TO_FRONT_EXIT_ANIM = "toFrontExitAnim"
        const val MAP_KEY_TO_BACK_ENTER_ANIM = "toBackEnterAnim"
        const val MAP_KEY_TO_BACK_EXIT_ANIM = "toBackExitAnim"
        const val ACTION_SERVICE_SUBSCRIBE_CALLBACK_HANDLER = "ACTION_SERVICE_SUBSCRIBE_CALLBACK_HANDLER"
        const val ACTION_SERVICE_SUBSCRIBE_COOKIE_SET = "ACTION_SERVICE_SUBSCRIBE_COOKIE_SET"
        const val ACTION_SERVICE_SUBSCRIBE_COOKIE_REMOVE = "ACTION_SERVICE_SUBSCRIBE_COOKIE_REMOVE"
        private const val TAG_TOAST_VIEW = "finToastView"
    }

    /**
     * Throws in the base class, yet getFinAppInfoJson, setUserId, reportPerformance and
     * getPerformanceList2 in ProcessCallback call it, so subclasses must override it.
     */
    override fun getAppContext(): FinAppContext {
        throw NotImplementedError()
    }

    /**
     * Hook for subclasses; the base does nothing, so the callback is never called.
     */
    open fun getCurrentWebViewURLCompat(callback: OnValueCallback<String>?) {

    }

    /**
     * Wraps the platform ValueCallback in ValueCallbackAdapter so subclasses override only the
     * Compat variant; getWebViewUrl in ProcessCallback arrives here on the UI thread.
     */
    fun getCurrentWebViewURL(callback: ValueCallback<String>?) {
        getCurrentWebViewURLCompat(ValueCallbackAdapter(callback))
    }

    open fun getAppId(): String {
        return ""
    }

    /**
     * Called from binderDied just before the service is bound again.
     */
    open fun checkBindAppletWithMainProcess() {

    }

    /**
     * Runs on every connection, before registerCallback, and again whenever the service calls
     * syncApp on ProcessCallback.
     */
    open fun syncApp() {
    }

    /**
     * Gate for most ProcessCallback calls: action runs only if an override invokes it. The base
     * drops it, so those calls do nothing in this class.
     */
    open fun checkFinAppProcess(finAppProcess: FinAppProcess, action: () -> Unit) {

    }

    open fun capturePicture(onGet: (Bitmap) -> Unit) {
    }

    open fun capturePicture(h5FullScreenshot: Boolean, onGet: (Bitmap) -> Unit) {
    }

    open fun closeApplet(fromJSApi: Boolean = false) {
    }

    open fun killDuplicateApplet(finAppProcess: FinAppProcess) {

    }

    open fun serviceSubscribeCallbackHandlerCompat(
        appId: String?,
        subscribeId: String?,
        webViewId: Int,
        callback: OnValueCallback<String>?
    ) {

    }

    /**
     * Same adapter pattern as getCurrentWebViewURL; reached from serviceSubscribe on the UI
     * thread.
     */
    fun serviceSubscribeCallbackHandler(
        appId: String?,
        subscribeId: String?,
        webViewId: Int,
        callback: ValueCallback<String>?
    ) {
        serviceSubscribeCallbackHandlerCompat(
            appId,
            subscribeId,
            webViewId,
            ServiceSubscribeCallbackAdapter(callback)
        )
    }

    open fun webSubscribeCallbackHandlerCompat(
        appId: String?,
        subscribeId: String?,
        webViewId: Int,
        callback: OnValueCallback<String>?
    ) {
    }

    /**
     * Reached from webSubscribe on the UI thread; wraps the callback with
     * WebSubscribeCallbackAdapter for the Compat hook.
     */
    fun webSubscribeCallbackHandler(
        appId: String?,
        subscribeId: String?,
        webViewId: Int,
        callback: ValueCallback<String>?
    ) {
        webSubscribeCallbackHandlerCompat(
            appId,
            subscribeId,
            webViewId,
            WebSubscribeCallbackAdapter(callback)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bindService()
        initialBindServiceTime = System.currentTimeMillis()

        // Queued, not run: isServiceConnected is false until onServiceConnected, which the main
        // thread can only deliver after onCreate returns. The elapsed time since
        // initialBindServiceTime is near 0 ms, under 1000, so queueing does not bind again.
        invokeAidlServerApi("getActivityTransitionAnim") {
            val anim = it.activityTransitionAnim
            // Each cast throws if a key is missing or not an Int; invokeNow catches that, keys
            // already copied keep their new values and the rest stay 0.
            activityTransitionAnim[MAP_KEY_TO_FRONT_ENTER_ANIM] =
                anim[MAP_KEY_TO_FRONT_ENTER_ANIM] as Int
            activityTransitionAnim[MAP_KEY_TO_FRONT_EXIT_ANIM] =
                anim[MAP_KEY_TO_FRONT_EXIT_ANIM] as Int
            activityTransitionAnim[MAP_KEY_TO_BACK_ENTER_ANIM] =
                anim[MAP_KEY_TO_BACK_ENTER_ANIM] as Int
            activityTransitionAnim[MAP_KEY_TO_BACK_EXIT_ANIM] =
                anim[MAP_KEY_TO_BACK_EXIT_ANIM] as Int
        }

        invokeAidlServerApi("isAppStoreNumValid") {
            FLog.d(TAG, "onCreate invokeAidlServerApi this.isAppStoreNumValid=${it.isAppStoreNumValid}")
            // The tip uses showForever, so it stays up once shown; the icon is passed as an empty
            // string.
            if (!it.isAppStoreNumValid) {
                val showTip = getString(R.string.fin_applet_server_count_out_of_limit)
                showGlobalTip(showTip, "")
            }
        }
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // Only on API 26 exactly: that release throws when a translucent or floating activity
        // requests a fixed orientation, so the request is dropped there.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
            && isTranslucentOrFloating()
        ) {
            FLog.d(TAG, "avoid calling setRequestedOrientation when Oreo.")
            return
        }
        // Anything else thrown by the platform is printed, so a rejected orientation never reaches
        // the caller.
        try {
            super.setRequestedOrientation(requestedOrientation)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    open fun reportEvent(eventId: String, data: String) {

    }

    /**
     * The base only brings this task forward; result is not used here.
     */
    open fun onNavigateBackApp(appId: String, result: String?) {
        moveTaskToFront()
    }

    open fun showGlobalTip(title: String, icon: String) {
        // Looks up an existing tip view by tag first, so repeated calls reuse one ToastView
        // instead of stacking more; the decor view is cast to FrameLayout to add it.
        val decorView = window.decorView
        var toastView = decorView.findViewWithTag<View>(TAG_TOAST_VIEW)
        if (toastView == null) {
            toastView = ToastView(this).also {
                it.tag = TAG_TOAST_VIEW
                (window.decorView as FrameLayout).addView(it)
            }
        }
        (toastView as ToastView).showForever(title, icon)
    }

    private fun bindService() {
        Log.d(TAG, "bindService")
        // setPackage limits resolution to this app, which Android requires for bindService with an
        // action intent; BIND_AUTO_CREATE starts the service if it is not running.
        val intent = Intent()
            .setPackage(packageName)
            .setAction("${packageName}.action.APP_AIDL_SERVER")
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Stored before the death link and before the replay below, so replayed calls have a
            // proxy to use.
            appAidlServer = IFinAppAidlServer.Stub.asInterface(service)
            if (service != null) {
                try {
                    // Rebind when the main process service dies
                    service.linkToDeath(object : IBinder.DeathRecipient {
                        override fun binderDied() {
                            // Unlinks this recipient first; the next onServiceConnected links a
                            // fresh one to the new binder.
                            service.unlinkToDeath(this, 0)
                            FLog.d(TAG, "binderDied, Binder remote service once again")
                            checkBindAppletWithMainProcess()
                            bindService()
                        }
                    }, 0)
                } catch (ex: RemoteException) {
                    ex.printStackTrace()
                }

            }
            // Must be set before the replay below: otherwise each replayed call would be queued
            // again into the very list being iterated.
            isServiceConnected = true

            syncApp()

            try {
                // Registers the single ProcessCallback so the service can reach this activity; a
                // failure is only printed and the connection still counts as up.
                appAidlServer?.registerCallback(callback)
            } catch (ex: RemoteException) {
                ex.printStackTrace()
            }

            Log.d(TAG, "onServiceConnected toBeInvokedAidlServerApi : $toBeInvokedAidlServerApis")
            // Replay the calls queued while disconnected, except listener registration
            val aidlServerApiIterator = toBeInvokedAidlServerApis.iterator()
            // Replayed in the order queued. Listener calls are skipped and then dropped by the
            // clear below, since nothing re-queues them.
            while (aidlServerApiIterator.hasNext()) {
                val aidlServerApi = aidlServerApiIterator.next()
                when (aidlServerApi.apiName) {
                    "registerListener", "unregisterListener" -> continue
                }
                invokeAidlServerApi(aidlServerApi.apiName, aidlServerApi.api)
            }
            toBeInvokedAidlServerApis.clear()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            isServiceConnected = false
            Log.d(TAG, "onServiceDisconnected")
        }
    }

    fun invokeAidlServerApi(apiName: String, api: (IFinAppAidlServer) -> Any?) {
        Log.d(TAG, "invokeAidlServerApi $apiName isServiceConnected : $isServiceConnected")
        // Runs after every immediate call, even one that threw; for openRoom it also closes the
        // applet.
        val afterInvoke = {
            if (listOf("openRoom").contains(apiName)) {
                closeApplet()
            }
        }

        // Queue the call and rebind if the service is not connected yet
        val queueAndRebind = {
            toBeInvokedAidlServerApis.add(AidlServerApi(apiName, api))
            if (System.currentTimeMillis() - initialBindServiceTime > 1000) {
                // Example: a call made 1500 ms after the bind in onCreate, while still
                // disconnected, is queued and triggers another bind; at 300 ms it is only queued.
                bindService()
            }
        }

        val invokeNow = {
            Log.d(TAG, "invokeAidlServerApi $apiName invoked")
            try {
                // Runs on the caller's thread; any Exception from the call is logged rather than
                // rethrown.
                api(appAidlServer!!)
            } catch (e: Exception) {
                Log.e(TAG, "invokeAidlServerApi:$apiName", e)
            }
            afterInvoke()
        }

        // Calls queued here run later on the main thread inside onServiceConnected, not on the
        // thread that made them.
        if (isServiceConnected) {
            invokeNow()
        } else {
            queueAndRebind()
        }
    }

    fun moveTaskToBack(nonRoot: Boolean, withoutAnim: Boolean = false): Boolean {
        // prepareMoveTaskToBack runs before the move; the transition is set afterwards because
        // overridePendingTransition applies to the transition just started.
        prepareMoveTaskToBack(this)
        // With nonRoot false the move only works if this activity is the root of its task; with
        // true it works for any activity in the task.
        val moveTaskToBack = super.moveTaskToBack(nonRoot)
        if (withoutAnim) {
            overridePendingTransition(0, 0)
        } else {
            overridePendingTransition(
                activityTransitionAnim[MAP_KEY_TO_BACK_ENTER_ANIM] ?: 0,
                activityTransitionAnim[MAP_KEY_TO_BACK_EXIT_ANIM] ?: 0
            )
        }
        // Returns the system's answer: true if the task was moved.
        return moveTaskToBack
    }

    fun moveTaskToFront() {
        FLog.d(TAG, "onMoveTaskToFront")
        // as? yields null if the service is unavailable, and then nothing happens.
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // Moves this activity's own task; MOVE_TASK_NO_USER_ACTION marks the move as not
        // user-initiated, and missing front animations fall back to 0.
        manager?.moveTaskToFront(
            taskId,
            ActivityManager.MOVE_TASK_NO_USER_ACTION,
            ActivityOptionsCompat.makeCustomAnimation(
                this,
                activityTransitionAnim[MAP_KEY_TO_FRONT_ENTER_ANIM] ?: 0,
                activityTransitionAnim[MAP_KEY_TO_FRONT_EXIT_ANIM] ?: 0
            ).toBundle()
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        appAidlServer?.apply {
            val aidlBinder = asBinder()
            // Unregisters the same callback instance, and only while the binder is alive, because
            // a call on a dead binder throws.
            if (aidlBinder.isBinderAlive) {
                try {
                    unregisterCallback(callback)
                } catch (ex: RemoteException) {
                    ex.printStackTrace()
                }
            }
        }

        // Unbinds whether or not it is connected now: the binding made in onCreate holds until it
        // is unbound, also before the service connects and after its process died.
        unbindService(serviceConnection)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent leaves the previous one in place.
        if (intent == null) {
            return
        }
        // Stores the new intent so later getIntent calls, such as in setUserId, see it.
        setIntent(intent)
    }

    private fun isTranslucentOrFloating(): Boolean {
        // Defaults to false, so on any reflection failure setRequestedOrientation goes ahead and
        // calls super.
        var isTranslucentOrFloating = false
        try {
            // Reads the hidden window style attributes via reflection
            @SuppressLint("PrivateApi")
            val styleableClass = Class.forName("com.android.internal.R\$styleable")
            // Reads the attribute array of the internal Window styleable, then lets ActivityInfo's
            // hidden static method evaluate it against this activity's theme.
            val styleableResId = styleableClass.getField("Window").get(null) as IntArray
            val a = obtainStyledAttributes(styleableResId)
            val m = ActivityInfo::class.java.getMethod(
                "isTranslucentOrFloating",
                TypedArray::class.java
            )
            m.isAccessible = true
            // Invoked with a null receiver because the method is static.
            isTranslucentOrFloating = m.invoke(null, a) as Boolean
            a.recycle()
            m.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isTranslucentOrFloating
    }

    open fun getCurrentWebViewUserAgent(): JSONObject {
        return JSONObject()
    }

    /**
     * The base answers false; ProcessCallback returns this to the service unchanged.
     */
    open fun ifLoadingStatusMoveTaskToFront(appId: String?) = false

    open fun serviceEvaluateJavascript(js: String, callback: FinSimpleCallback<String>) {

    }

    private fun fixOrientation(): Boolean {
        try {
            // Writes the hidden mActivityInfo field of Activity through reflection; true means the
            // write succeeded.
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val o = field.get(this) as ActivityInfo
            // SCREEN_ORIENTATION_UNSPECIFIED clears any orientation fixed in the manifest. Returns
            // false if the hidden field cannot be reached.
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * AIDL stub registered with the service; its methods run on binder threads of this process,
     * which is why UI work is posted with runOnUiThread. Calls taking a FinAppProcess go through
     * checkProcess first, except killDuplicateApplet.
     */
    inner class ProcessCallback : IAppletProcessCallback.Stub() {

        override fun closeApplet(finAppProcess: FinAppProcess) {
            // Not posted to the UI thread; whatever checkFinAppProcess does decides the thread
            // closeApplet runs on.
            checkProcess(finAppProcess) {
                closeApplet()
            }
        }

        override fun getFinAppInfoJson(): String {
            // Serialized with the shared gSon instance; throws if getAppContext is not overridden.
            return gSon.toJson(getAppContext().finAppInfo)
        }

        override fun ifLoadingStatusMoveTaskToFront(appId: String?): Boolean {
            return this@FinAppBaseActivity.ifLoadingStatusMoveTaskToFront(appId)
        }

        override fun killDuplicateApplet(finAppProcess: FinAppProcess) {
            this@FinAppBaseActivity.killDuplicateApplet(finAppProcess)
        }

        override fun webSubscribe(
            finAppProcess: FinAppProcess,
            appId: String?,
            subscribeId: String?,
            webViewId: Int,
            callback: ResultCallback
        ) {
            checkProcess(finAppProcess) {
                // Posted to the UI thread. Each result goes back through callback, and an
                // exception from that remote call is printed rather than thrown into the handler.
                runOnUiThread {
                    this@FinAppBaseActivity.webSubscribeCallbackHandler(
                        appId,
                        subscribeId,
                        webViewId,
                        object : ValueCallback<String> {
                            override fun onReceiveValue(value: String?) {
                                try {
                                    callback.onSuccess(value)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    )
                }
            }
        }

        override fun syncApp() {
            this@FinAppBaseActivity.syncApp()
        }

        override fun getAppId(): String {
            return this@FinAppBaseActivity.getAppId()
        }

        override fun getPid(): Int {
            return Process.myPid()
        }

        override fun setUserId(userId: String?) {
            // Updates the config, tells the client, then rewrites the EXTRA_FIN_APP_CONFIG extra
            // so the intent carries the new userId too; runs on the binder thread.
            getAppContext().finAppConfig.userId = userId
            FinAppClient.getInstance().setUserId(userId)
            intent.putExtra(EXTRA_FIN_APP_CONFIG, gSon.toJson(getAppContext().finAppConfig))
        }

        override fun isWebViewReady(appId: String?): Boolean {
            // Blocks this binder thread until checkReady reports on the main thread; the
            // one-element array is the holder the callback writes into.
            val main = Handler(Looper.getMainLooper())
            val result = booleanArrayOf(false)
            val c = CountDownLatch(1)
            main.post {
                WebViewHelper().checkReady(object : ValueCallback<Boolean> {
                    override fun onReceiveValue(value: Boolean?) {
                        // A null answer counts as not ready.
                        result[0] = value ?: false
                        c.countDown()
                    }
                })
            }
            return try {
                // No timeout: waits until countDown; if the wait is interrupted, the method
                // answers true.
                c.await()
                result[0]
            } catch (ex: Throwable) {
                true
            }
        }

        override fun captureScreenshot(
            finAppProcess: FinAppProcess,
            h5FullScreenshot: Boolean,
            callback: ScreenshotCallback
        ) {
            checkProcess(finAppProcess) {
                // capturePicture runs on the UI thread; the base capturePicture never calls onGet,
                // so then no screenshot is sent back.
                runOnUiThread {
                    capturePicture(h5FullScreenshot) { bitmap ->
                        callback.onCaptured(bitmap)
                    }
                }
            }
        }

        override fun moveTaskToFront() {
            this@FinAppBaseActivity.moveTaskToFront()
        }

        override fun serviceSubscribe(
            finAppProcess: FinAppProcess,
            appId: String?,
            subscribeId: String?,
            webViewId: Int,
            callback: ResultCallback
        ) {
            checkProcess(finAppProcess) {
                // Same flow as webSubscribe, routed to serviceSubscribeCallbackHandler instead.
                runOnUiThread {
                    this@FinAppBaseActivity.serviceSubscribeCallbackHandler(
                        appId,
                        subscribeId,
                        webViewId,
                        object : ValueCallback<String> {
                            override fun onReceiveValue(value: String?) {
                                try {
                                    callback.onSuccess(value)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    )
                }
            }
        }

        override fun reportPerformance(event: String, params: String) {
            val performance = gSon.fromJson(params, Performance::class.java)
            // Example: event "start" opens a trace, "end" closes it, and any other name, such as
            // "load", adds the entry as it is.
            when (event) {
                "start" -> getAppContext().performanceManager.traceEventStart(performance)
                "end" -> getAppContext().performanceManager.traceEventEnd(performance)
                else -> getAppContext().performanceManager.addPerformance(performance)
            }
        }

        override fun showGlobalTip(title: String, icon: String) {
            FLog.d(TAG, "callback showGlobalTip")
            // Not gated by checkProcess; only posted to the UI thread.
            runOnUiThread { this@FinAppBaseActivity.showGlobalTip(title, icon) }
        }

        override fun getWebViewUrl(finAppProcess: FinAppProcess, callback: ResultCallback) {
            checkProcess(finAppProcess) {
                runOnUiThread {
                    this@FinAppBaseActivity.getCurrentWebViewURL(object : ValueCallback<String> {
                        override fun onReceiveValue(s: String?) {
                            try {
                                callback.onSuccess(s)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                }
            }
        }

        override fun getPerformanceList2(callback: ResultCallback) {
            // Answers on the calling binder thread, without checkProcess.
            callback.onSuccess(gSon.toJson(getAppContext().performanceManager.getPerformanceList()))
        }

        override fun mainProcessCall(
            finAppProcess: FinAppProcess,
            name: String,
            paramsJson: String?,
            callback: ResultCallback?
        ) {
            checkProcess(finAppProcess) {
                runOnUiThread {
                    // If no handler is set, nothing runs and callback is never called; callback
                    // may be null, so each use is null-safe.
                    FinAppProcessClient.getMainProcessCallHandler()?.onMainProcessCall(name, paramsJson, object : FinSimpleCallback<String>() {
                        override fun onSuccess(result: String) {
                            try {
                                callback?.onSuccess(result)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(code: Int, message: String?) {
                            try {
                                callback?.onError(code, message)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                }
            }
        }

        override fun reportEvent(finAppProcess: FinAppProcess, eventId: String, data: String) {
            checkProcess(finAppProcess) {
                runOnUiThread {
                    this@FinAppBaseActivity.reportEvent(eventId, data)
                }
            }
        }

        override fun evaluateJs(finAppProcess: FinAppProcess, js: String, callback: ResultCallback) {
            checkProcess(finAppProcess) {
                runOnUiThread {
                    this@FinAppBaseActivity.serviceEvaluateJavascript(js, object : FinSimpleCallback<String>() {
                        override fun onSuccess(result: String) {
                            // Calls super first, then forwards; a null error message is sent as an
                            // empty string.
                            super.onSuccess(result)
                            try {
                                callback.onSuccess(result)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(code: Int, message: String?) {
                            super.onError(code, message)
                            try {
                                callback.onError(code, message ?: "")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                }
            }
        }

        override fun navigateBack(
            finAppProcess: FinAppProcess,
            appId: String,
            result: String
        ) {
            checkProcess(finAppProcess) {
                // Not posted to the UI thread; the base onNavigateBackApp only moves the task to
                // the front.
                this@FinAppBaseActivity.onNavigateBackApp(appId, result)
            }
        }

        private fun checkProcess(finAppProcess: FinAppProcess, action: () -> Unit) {
            // Every gated call goes through here, so one override of checkFinAppProcess controls
            // them all.
            this@FinAppBaseActivity.checkFinAppProcess(finAppProcess, action)
        }
    }

}
