/*
 * Declares the web view operations the applet layer calls, so that code can drive a web view
 * through one interface; it holds only declarations, with no state or behaviour. Most method names
 * and parameters mirror android.webkit.WebView. The client and callback types combine this
 * package's WebChromeClient, WebViewClient and nested OnScrollListener with android.webkit types
 * such as WebSettings, ValueCallback and WebBackForwardList.
 */
package com.syvonix.lib.applet.tbs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Picture
import android.net.http.SslCertificate
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebBackForwardList
import android.webkit.WebSettings

import java.io.BufferedWriter
import java.io.File

import org.json.JSONObject

interface IWebView {

    /**
     * Every argument is nullable, including data, so the signature allows a null page body.
     */
    fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?)

    fun loadData(data: String?, mimeType: String?, encoding: String?)

    fun postUrl(url: String?, postData: ByteArray?)

    /**
     * The signature allows both the url and the extra header map to be null.
     */
    fun loadUrl(url: String?, additionalHttpHeaders: MutableMap<String, String>?)

    fun loadUrl(url: String?)

    fun stopLoading()

    fun reload()

    fun goBack()

    /**
     * steps is a signed count. In WebView's method of the same name, negative counts move back and
     * positive counts move forward.
     */
    fun canGoBackOrForward(steps: Int): Boolean

    fun goForward()

    fun canGoForward(): Boolean

    fun canGoBack(): Boolean

    fun goBackOrForward(steps: Int)

    fun canZoomIn(): Boolean

    /**
     * 通知网络状态变化</br>
     *
     * @param networkReady true--网络可用</br>
     * false--网络不可用
     */
    fun setNetworkAvailable(networkReady: Boolean)

    fun copyBackForwardList(): WebBackForwardList?

    /**
     * 保存当前状态
     */
    fun saveState(outState: Bundle?): WebBackForwardList?

    /**
     * 恢复当前状态
     */
    fun restoreState(inState: Bundle?): WebBackForwardList?

    fun destroy()

    fun onPause()

    fun isDayMode(): Boolean

    fun switchToNightMode()

    fun switchNightMode(isNightMode: Boolean)

    fun onResume()

    fun getSysNightModeAlpha(): Int

    fun setSysNightModeAlpha(alpha: Int)

    fun getInnerView(): View?

    fun setDayOrNight(isDayMode: Boolean)

    /**
     * Declared to return a non-null JSONObject for the four given time and cost values.
     */
    fun reportInitPerformance(time: Long, loadCoreCost: Int, initReport: Long, initSuccess: Long): JSONObject

    fun showDebugView(imgPicker: String?): Boolean

    fun refreshPlugins(reloadOpenPages: Boolean)

    fun pauseTimers()

    fun resumeTimers()

    fun clearView()

    fun getScale(): Float

    fun setInitialScale(scale: Int)

    fun invokeZoomPicker()

    fun overlayHorizontalScrollbar(): Boolean

    fun overlayVerticalScrollbar(): Boolean

    fun pageUp(top: Boolean): Boolean

    fun setHorizontalScrollbarOverlay(overlay: Boolean)

    fun setVerticalScrollbarOverlay(overlay: Boolean)

    fun pageDown(bottom: Boolean): Boolean

    fun setScrollBarStyle(style: Int)

    fun getWebScrollX(): Int

    fun getWebScrollY(): Int

    fun isPrivateBrowsingEnabled(): Boolean

    fun zoomOut(): Boolean

    fun clearFormData()

    fun capturePicture(): Picture

    /**
     * Declared non-null even though setWebChromeClient accepts null, so an implementation must
     * return some client even after null was set.
     */
    fun getWebChromeClient(): WebChromeClient

    fun getTitle(): String

    fun getVisibleTitleHeight(): Int

    fun freeMemory()

    fun getRendererRequestedPriority(): Int

    fun setScrollBarEnabled(horizontal: Boolean, vertical: Boolean)

    fun clearSslPreferences()

    /**
     * Both script and callback are nullable; with a null callback, nothing receives the result.
     */
    fun evaluateJavascript(script: String?, resultCallback: ValueCallback<String>?)

    fun flingScroll(vx: Int, vy: Int)

    /**
     * Nullable, unlike getWebChromeClient, so callers have to handle an absent client.
     */
    fun getWebViewClient(): WebViewClient?

    fun isTbsWebView(): Boolean

    fun isWebViewShouldBeTouched(): Boolean

    fun setWebViewShouldBeTouched(touched: Boolean)

    fun zoomIn(): Boolean

    fun getRendererPriorityWaivedWhenNotVisible(): Boolean

    fun canZoomOut(): Boolean

    fun getSettings(): WebSettings?

    fun setVideoFullScreen(context: Context, isLand: Boolean): Boolean

    /**
     * getUrl, getTitle and getOriginalUrl return a non-null String, so implementations must supply
     * a value even when no page has loaded.
     */
    fun getUrl(): String

    fun clearCache(includeDiskFile: Boolean)

    fun addToInnerView(view: View?, param: ViewGroup.LayoutParams?)

    fun addToInnerView(view: View?, x: Int, y: Int)

    fun getContentHeight(): Int

    fun getContentWidth(): Int

    fun setMapTrackballToArrowKeys(setMap: Boolean)

    fun savePicture(b: Bundle?, dest: File?): Boolean

    fun restorePicture(b: Bundle?, src: File?): Boolean

    fun saveWebArchive(filename: String?)

    fun saveWebArchive(basename: String?, autoname: Boolean, callback: ValueCallback<String>?)

    fun setCertificate(certificate: SslCertificate?)

    fun savePassword(host: String?, username: String?, password: String?)

    fun setHttpAuthUsernamePassword(host: String?, realm: String?, username: String?, password: String?)

    /**
     * The nullable array means null is a possible answer for a given host and realm pair.
     */
    fun getHttpAuthUsernamePassword(host: String?, realm: String?): Array<String>?

    fun removeJavascriptInterface(interfaceName: String?)

    fun getProgress(): Int

    fun getCertificate(): SslCertificate?

    fun createPrintDocumentAdapter(jobName: String?): Any?

    fun addJavascriptInterface(obj: Any?, interfaceName: String?)

    fun getOriginalUrl(): String

    fun clearHistory()

    /**
     * documentHasImages, requestFocusNodeHref and requestImageRef take a Message instead of
     * returning a value. In WebView's methods of these names, the answer is delivered by sending
     * that message.
     */
    fun documentHasImages(response: Message?)

    fun requestFocusNodeHref(hrefMsg: Message?)

    fun requestImageRef(msg: Message?)

    fun dumpViewHierarchyWithProperties(out: BufferedWriter?, level: Int)

    fun findHierarchyView(className: String?, hashCode: Int): View?

    fun setRendererPriorityPolicy(rendererRequestedPriority: Int, waivedWhenNotVisible: Boolean)

    fun getFavicon(): Bitmap?

    fun setDownloadListener(listener: DownloadListener?)

    fun setWebChromeClient(client: WebChromeClient?)

    fun getZoomControls(): View?

    fun setPictureListener(listener: android.webkit.WebView.PictureListener?)

    fun customDiskCachePathEnabled(bEnabled: Boolean, otherPath: String?)

    /**
     * Non-null by signature, unlike the nullable getInnerView.
     */
    fun getWebView(): View

    fun setARModeEnable(enable: Boolean)

    /**
     * The signature allows null.
     */
    fun setOnScrollListener(listener: OnScrollListener?)

    fun setWebViewClient(client: WebViewClient?)

    fun isUseX5Core(): Boolean

    /**
     * Callback type for setOnScrollListener, nested here so the interface does not depend on a
     * platform listener.
     */
    interface OnScrollListener {

        fun onScrollChanged(l: Int, t: Int, oldL: Int, oldT: Int)
    }
}
