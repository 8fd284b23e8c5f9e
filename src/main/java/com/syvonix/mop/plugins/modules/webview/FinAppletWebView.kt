/*
 * Hosts a FinWebView and a progress bar inside a FrameLayout, and connects the web view to an
 * ApisManager, to its own web and chrome clients, and to a JS bridge handler. Page events go
 * through the inner AppletWebViewClient and AppletWebChromeClient. These first offer each event to
 * the optional caller callbacks, then handle router-scheme URLs, progress, titles, permission
 * prompts and file choosers themselves. Page script calls reach the IBridge handler: "initPage"
 * gets the view id back, and any other event becomes an Event for ApisManager. The host must
 * forward its Activity lifecycle and result calls here, and must call initFilePicker before file
 * uploads can work.
 */
package com.syvonix.mop.plugins.modules.webview

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebResourceRequest
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.annotation.Keep

import com.syvonix.lib.applet.interfaces.IBridge
import com.syvonix.lib.applet.model.Event
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.page.view.webview.FinHTMLWebViewFilePicker
import com.syvonix.lib.applet.page.view.webview.FinWebView
import com.syvonix.lib.applet.tbs.IWebView
import com.syvonix.lib.applet.tbs.WebChromeClient
import com.syvonix.lib.applet.tbs.WebViewClient
import com.syvonix.mop.plugins.R

@Keep
class FinAppletWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val REQ_CODE_FILE_CHOOSER = 1
        private const val TAG = "FinAppletWebView"
    }

    private lateinit var progressBar: ProgressBar
    private lateinit var webView: FinWebView

    private lateinit var apisManager: ApisManager
    private lateinit var webViewClient: AppletWebViewClient
    private lateinit var webChromeClient: AppletWebChromeClient
    /**
     * Stays null until initFilePicker is called; while it is null, file chooser requests return
     * false and openFileChooser does nothing.
     */
    private var filePicker: FinHTMLWebViewFilePicker? = null
    /**
     * These three listeners are optional and every use of them is null-safe, so leaving one unset
     * just skips that notification.
     */
    private var onWebViewScrollListener: OnWebViewScrollListener? = null
    private var webChromeClientCallback: WebChromeClientCallback? = null
    private var webviewClientCallback: WebviewClientCallback? = null

    /**
     * The layout must be inflated before findViewById, and apisManager is created before the
     * clients and the bridge handler that use it are installed.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.fin_applet_web_view, this)
        this.progressBar = findViewById(R.id.progressBar)
        this.webView = findViewById(R.id.finWebView)
        initApisManager()
        initWebView()
    }

    private fun canWebViewGoBack(): Boolean {
        val webBackForwardList = webView.copyBackForwardList()
        val currentIndex = webBackForwardList.currentIndex
        when {
            currentIndex == 0 -> { // already at the first history entry, return false
                return false
            }
            currentIndex == 1 -> {
                var enableGoBack = false
                // only go back to the first entry when it is a network page
                val url = webBackForwardList.getItemAtIndex(currentIndex - 1)?.url
                if (webView.canGoBack() && URLUtil.isNetworkUrl(url)) {
                    enableGoBack = true
                }
                return enableGoBack
            }
            else -> { // at other moment, call系统的方法来判断是否能够返回
                return webView.canGoBack()
            }
        }
    }

    private fun initApisManager() {
        // The host context must be an Activity, or this cast throws while the view is being
        // constructed.
        apisManager = ApisManager(context as Activity)
    }

    private fun initWebView() {
        webViewClient = AppletWebViewClient()
        webChromeClient = AppletWebChromeClient()
        webView.setWebViewClient(webViewClient)
        webView.setWebChromeClient(webChromeClient)
        // Of the bridge methods, only webInvoke and webCallback act on the page; the rest only
        // log, and the synchronous invoke always returns an empty string.
        webView.setJsHandler(object : IBridge {
            override fun invoke(event: String?, params: String?, callbackId: String?) {
                FLog.d(
                    TAG,
                    String.format(
                        "invoke, event=%s, params=%s, callbackId=%s",
                        event,
                        params,
                        callbackId
                    )
                )
            }

            override fun invoke(event: String?, params: String?): String {
                FLog.d(TAG, String.format("invoke, event=%s, params=%s", event, params))
                return ""
            }

            override fun callback(callbackId: String?, result: String?) {
                FLog.d(TAG, String.format("callback, callbackId=%s, result=%s", callbackId, result))
            }

            override fun publish(event: String?, params: String?, viewIds: String?) {
                FLog.d(TAG, String.format("publish, event=%s, params=%s, viewIds=%s", event, params, viewIds))
            }

            override fun webPublish(event: String?, params: String?, viewIds: String?) {
                FLog.d(TAG, String.format("webPublish, event=%s, params=%s, viewIds=%s", event, params, viewIds))
            }

            override fun webCallback(callbackId: String?, result: String?) {
                // callbackId and result are inserted verbatim as JS arguments, so both must
                // already be valid JS expressions, such as a number and a JSON text.
                val js = String.format(
                    "javascript:FinChatJSBridge.webInvokeCallbackHandler(%s,%s)",
                    callbackId,
                    result
                )
                this@FinAppletWebView.loadJavaScript(js)
            }

            override fun webInvoke(event: String?, params: String?, callbackId: String?) {
                FLog.d(
                    TAG,
                    String.format(
                        "webInvoke, event=%s, params=%s, callbackId=%s",
                        event,
                        params,
                        callbackId
                    )
                )
                // "initPage" is answered here with the same id that callJS later passes to
                // webSubscribeCallBackHandler, so the page can tell which view a message belongs
                // to.
                if (event == "initPage") {
                    val js = String.format(
                        "javascript:FinChatJSBridge.webInvokeCallbackHandler(%s,%s)",
                        callbackId,
                        getWebViewId()
                    )
                    this@FinAppletWebView.loadJavaScript(js)
                } else {
                    // Every other event goes to ApisManager, together with this handler.
                    val apiEvent = Event(event, params, callbackId)
                    apisManager.invoke(apiEvent, this)
                }
            }
        })
        // Scroll changes are passed on only while an OnWebViewScrollListener is set.
        webView.setOnScrollListener(object : FinWebView.OnScrollListener {
            override fun onScrollChanged(l: Int, t: Int, oldL: Int, oldT: Int) {
                onWebViewScrollListener?.onScrollChanged(l, t, oldL, oldT)
            }
        })
    }

    /**
     * Sets the environment flag and installs a stub bridge object only if none exists yet. Because
     * of that check, the repeated calls (on page start, on page finish and on every progress
     * change) never replace a bridge the page already has.
     */
    private fun injectJsIntoWindow() {
        val env = String.format(
            "window.__fcjs_environment='miniprogram'; "
                    + "if(!window.FinchatJSBridge) { "
                    + "window.FinchatJSBridge = {subscribeHandle: function() {}}"
                    + "}"
        )
        webView.evaluateJavascript(env, SetEnvCallback)
    }

    private fun loadJavaScript(javascript: String?) {
        webView.loadJavaScript(javascript)
    }

    /**
     * The event name is wrapped in single quotes, params is inserted raw (for example a JSON
     * object), and the view id is added as the last argument. The evaluation result is logged by
     * CallJsCallback and then handed to resultCallback, which may be null.
     */
    fun callJS(
        event: String?,
        params: String?,
        resultCallback: ValueCallback<String?>?
    ) {
        FLog.d(TAG, String.format("callJS('%s',%s)", event, params))
        val js = String.format(
            "javascript:FinChatJSBridge.webSubscribeCallBackHandler('%s',%s,%s)",
            event,
            params,
            getWebViewId()
        )
        webView.evaluateJavascript(js, CallJsCallback(resultCallback))
    }

    /**
     * This is the web view's hashCode(), and both the initPage reply and callJS use it.
     */
    fun getWebViewId(): Int {
        return webView.hashCode()
    }

    fun initFilePicker(activity: Activity) {
        filePicker = FinHTMLWebViewFilePicker(activity)
    }

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    /**
     * Every result goes to ApisManager, and to the file picker too once initFilePicker has created
     * it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        apisManager.onActivityResult(requestCode, resultCode, data)
        filePicker?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * These lifecycle methods only forward to ApisManager, so the host Activity has to call each
     * of them from its matching callback.
     */
    fun onCreate() {
        apisManager.onCreate()
    }

    fun onDestroy() {
        apisManager.onDestroy()
    }

    fun onNewIntent(intent: Intent?) {
        apisManager.onNewIntent(intent)
    }

    fun onPause() {
        apisManager.onPause()
    }

    fun onResume() {
        apisManager.onResume()
    }

    fun reload() {
        webView.reload()
    }

    fun setOnWebViewScrollListener(onWebViewScrollListener: OnWebViewScrollListener) {
        this.onWebViewScrollListener = onWebViewScrollListener
    }

    fun setWebChromeClientCallback(webChromeClientCallback: WebChromeClientCallback?) {
        this.webChromeClientCallback = webChromeClientCallback
    }

    fun setWebviewClientCallback(callback: WebviewClientCallback) {
        this.webviewClientCallback = callback
    }

    /**
     * Returns true only when a step back was actually taken, so a caller can run its own back
     * handling when this returns false.
     */
    fun webViewGoBack(): Boolean {
        if (canWebViewGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    private val routerUrlScheme: String
        get() = "finapplet"

    inner class AppletWebViewClient : WebViewClient() {

        private fun handleRouterUrl(url: String?): Boolean {
            // A null or non-matching URL returns false so that normal loading goes on; a matching
            // one is opened with an ACTION_VIEW intent and the load is consumed.
            url ?: return false
            if (!url.startsWith(routerUrlScheme)) {
                return false
            }

            val intent =
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
            return true
        }

        override fun onPageFinished(view: IWebView, url: String?) {
            // The caller is notified before the base class, and the bridge stub is injected last,
            // once the page state has settled.
            webviewClientCallback?.onPageFinished(view, url)
            super.onPageFinished(view, url)
            injectJsIntoWindow()
        }

        override fun onPageStarted(view: IWebView, url: String?, favicon: Bitmap?) {
            webviewClientCallback?.onPageStarted(view, url, favicon)
            super.onPageStarted(view, url, favicon)
            // Injecting at start as well as at finish gives early page script the environment flag
            // as soon as possible.
            injectJsIntoWindow()
        }

        override fun shouldOverrideUrlLoading(webView: IWebView, url: String?): Boolean {
            // Order of precedence: if the caller callback returns true, it wins. When there is no
            // callback, or it returns false, the router-scheme check runs next, and finally the
            // base class decides.
            val ret = webviewClientCallback?.shouldOverrideUrlLoading(webView, url)
            if (ret == true) {
                return true
            }

            if (handleRouterUrl(url)) {
                return true
            }

            return super.shouldOverrideUrlLoading(webView, url)
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(
            webView: IWebView,
            request: WebResourceRequest
        ): Boolean {
            val ret = webviewClientCallback?.shouldOverrideUrlLoading(webView, request)
            if (ret == true) {
                return true
            }

            // On API levels below Lollipop the URL stays null, so handleRouterUrl returns false
            // and the base class handles the request.
            val url: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                request.url?.toString()
            } else null
            if (handleRouterUrl(url)) {
                return true
            }
            return super.shouldOverrideUrlLoading(webView, request)
        }
    }

    inner class AppletWebChromeClient : WebChromeClient() {

        override fun onPermissionRequest(request: PermissionRequest) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Shows a dialog titled with the requesting origin and listing the requested
                // resources. OK grants exactly those resources, while Cancel or dismissing the
                // dialog denies the request.
                val resources = request.resources
                AlertDialog.Builder(context)
                    .setTitle(request.origin.toString())
                    .setMessage(resources.joinToString("\n"))
                    .setPositiveButton(android.R.string.ok) { _, _ -> request.grant(resources) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> request.deny() }
                    .setOnCancelListener { request.deny() }
                    .show()
            }
        }

        override fun onProgressChanged(view: IWebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Injection runs on every progress update, while the progress bar below is updated
            // only for network URLs.
            injectJsIntoWindow()

            val currentUrl: String? = view.url
            FLog.d(TAG, "onProgressChanged webView url : $currentUrl")
            if (!URLUtil.isNetworkUrl(currentUrl)) {
                return
            }
            progressBar.progress = newProgress
            // Values 0 and 100 hide the bar, and 1 to 99 show it; for example, the final update of
            // 100 hides the bar when loading ends.
            if (1 > newProgress || 99 < newProgress) {
                progressBar.visibility = View.GONE
            } else {
                progressBar.visibility = View.VISIBLE
            }
        }

        override fun onReceivedTitle(view: IWebView, title: String?) {
            super.onReceivedTitle(view, title)
            FLog.d(TAG, "onReceivedTitle title : $title")
            if (!URLUtil.isValidUrl(title) && !URLUtil.isAboutUrl(title)) {
                webChromeClientCallback?.onReceivedTitle(title)
            }
        }

        override fun onShowFileChooser(
            webView: IWebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // Without a picker this returns false, and filePathCallback is left untouched.
            return filePicker?.onShowFileChooser(filePathCallback, fileChooserParams) ?: false
        }

        override fun openFileChooser(
            uploadFile: ValueCallback<Uri>,
            acceptType: String,
            capture: String
        ) {
            // The capture hint is ignored, and only the accepted type reaches the picker.
            filePicker?.openFileChooser(uploadFile, acceptType)
        }
    }

    @Keep
    interface WebChromeClientCallback {
        fun onReceivedTitle(title: String?)
    }

    @Keep
    interface WebviewClientCallback {
        fun onPageFinished(webView: IWebView?, url: String?)
        fun onPageStarted(webView: IWebView?, url: String?, favicon: Bitmap?)
        fun shouldOverrideUrlLoading(webView: IWebView?, url: String?): Boolean
        fun shouldOverrideUrlLoading(webView: IWebView?, request: WebResourceRequest?): Boolean
    }

    @Keep
    interface OnWebViewScrollListener {
        fun onScrollChanged(l: Int, t: Int, oldL: Int, oldT: Int)
    }
}
