/*
 * Hosts one of two web engines behind a single view. At construction WebViewFactory builds an
 * IWebView, with TbsChecker choosing between the TBS engine and the system one, and that
 * delegate's view is added as the only child of this frame. Nearly every IWebView method is
 * forwarded unchanged to the delegate, so callers can treat the frame as the browser whichever
 * engine was picked. The one piece of local state is the touched flag: the setter writes it to
 * both the delegate and this class, and the getter answers from the local copy. The companion
 * turns content debugging on or off for the engine that TbsChecker reports as enabled.
 */
package com.syvonix.lib.applet.tbs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Picture
import android.net.http.SslCertificate
import android.os.Bundle
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebBackForwardList
import android.webkit.WebSettings
import android.webkit.WebView.PictureListener
import android.widget.FrameLayout
import com.syvonix.lib.applet.utils.TbsInitializer
import java.io.BufferedWriter
import java.io.File
import org.json.JSONObject
import android.webkit.WebView as SystemWebView
import com.tencent.smtt.sdk.WebView as TBSWebView

@SuppressLint("ViewConstructor")
class WebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val webView: IWebView = WebViewFactory.createWebView(context, TbsChecker().shouldUseTbs(context))
) : FrameLayout(context, attrs, defStyleAttr), IWebView {
    /**
     * Local copy of the touched flag. It starts false and changes only through
     * setWebViewShouldBeTouched, so if the delegate's own flag is changed some other way, this
     * copy and the delegate can disagree.
     */
    private var isWebViewShouldBeTouched = false

    companion object {
        // Enables remote debugging on whichever WebView implementation is in use.
        fun setDebuggingEnabled(enabled: Boolean) {
            // The engine here is picked by isTbsEnabled(), not by the context-based shouldUseTbs
            // check that chooses each instance's delegate. The setting applies to that engine as a
            // whole rather than to any one view.
            if (TbsChecker().isTbsEnabled()) {
                TBSWebView.setWebContentsDebuggingEnabled(enabled)
            } else {
                SystemWebView.setWebContentsDebuggingEnabled(enabled)
            }
        }
    }

    /**
     * This runs after the constructor parameters, including the delegate, are assigned, so the
     * delegate already exists when its view is attached. The TBS initializer is then called with
     * default options on every construction, after that view is attached, whichever engine was
     * chosen.
     */
    init {
        initWebView()
        TbsInitializer.initialize(context, TbsInitializer.getDefaultOptions())
    }

    /**
     * The delegate's view fills this frame in both directions and, as the frame's only child, is
     * what actually gets drawn.
     */
    private fun initWebView() {
        addView(getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Answers from the local copy rather than asking the delegate.
     */
    override fun isWebViewShouldBeTouched(): Boolean = isWebViewShouldBeTouched

    /**
     * super is not called, so only the inner view's scrollbar style changes and the frame's own
     * style is left as it was.
     */
    override fun setScrollBarStyle(style: Int) {
        webView.setScrollBarStyle(style)
    }

    /**
     * The delegate is updated before the local copy, so if its call throws, the local copy keeps
     * its old value.
     */
    override fun setWebViewShouldBeTouched(isWebViewShouldBeTouched: Boolean) {
        webView.setWebViewShouldBeTouched(isWebViewShouldBeTouched)
        this.isWebViewShouldBeTouched = isWebViewShouldBeTouched
    }

    override fun addJavascriptInterface(obj: Any, interfaceName: String) {
        webView.addJavascriptInterface(obj, interfaceName)
    }

    override fun addToInnerView(view: View, x: Int, y: Int) {
        webView.addToInnerView(view, x, y)
    }

    override fun addToInnerView(view: View, params: ViewGroup.LayoutParams) {
        webView.addToInnerView(view, params)
    }

    override fun canGoBack(): Boolean {
        return webView.canGoBack()
    }

    override fun canGoBackOrForward(steps: Int): Boolean {
        return webView.canGoBackOrForward(steps)
    }

    override fun canGoForward(): Boolean {
        return webView.canGoForward()
    }

    override fun canZoomIn(): Boolean {
        return webView.canZoomIn()
    }

    override fun canZoomOut(): Boolean {
        return webView.canZoomOut()
    }

    override fun capturePicture(): Picture? {
        return webView.capturePicture()
    }

    override fun clearCache(includeDiskFiles: Boolean) {
        webView.clearCache(includeDiskFiles)
    }

    override fun clearFormData() {
        webView.clearFormData()
    }

    override fun clearHistory() {
        webView.clearHistory()
    }

    override fun clearSslPreferences() {
        webView.clearSslPreferences()
    }

    override fun clearView() {
        webView.clearView()
    }

    override fun copyBackForwardList(): WebBackForwardList? {
        return webView.copyBackForwardList()
    }

    override fun createPrintDocumentAdapter(documentName: String): Any? {
        return webView.createPrintDocumentAdapter(documentName)
    }

    override fun customDiskCachePathEnabled(enabled: Boolean, path: String?) {
        webView.customDiskCachePathEnabled(enabled, path)
    }

    /**
     * Only the delegate is destroyed. The wrapper leaves its child view attached and the local
     * touched flag as it is.
     */
    override fun destroy() {
        webView.destroy()
    }

    override fun documentHasImages(response: Message) {
        webView.documentHasImages(response)
    }

    override fun dumpViewHierarchyWithProperties(out: BufferedWriter, level: Int) {
        webView.dumpViewHierarchyWithProperties(out, level)
    }

    /**
     * The script and the nullable callback are passed straight on; whether the callback fires, and
     * on which thread, is up to the delegate.
     */
    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        webView.evaluateJavascript(script, resultCallback)
    }

    override fun findHierarchyView(className: String, hashCode: Int): View? {
        return webView.findHierarchyView(className, hashCode)
    }

    override fun flingScroll(vx: Int, vy: Int) {
        webView.flingScroll(vx, vy)
    }

    override fun freeMemory() {
        webView.freeMemory()
    }

    override fun getCertificate(): SslCertificate? {
        return webView.getCertificate()
    }

    override fun getContentHeight(): Int {
        return webView.getContentHeight()
    }

    override fun getContentWidth(): Int {
        return webView.getContentWidth()
    }

    override fun getFavicon(): Bitmap? {
        return webView.getFavicon()
    }

    override fun getHttpAuthUsernamePassword(host: String?, realm: String?): Array<String>? {
        return webView.getHttpAuthUsernamePassword(host, realm)
    }

    override fun getInnerView(): View? {
        return webView.getInnerView()
    }

    /**
     * Unlike getUrl and getTitle, this return type is non-null, so the delegate has to supply a
     * string even before any page has loaded.
     */
    override fun getOriginalUrl(): String {
        return webView.getOriginalUrl()
    }

    override fun getProgress(): Int {
        return webView.getProgress()
    }

    override fun getRendererPriorityWaivedWhenNotVisible(): Boolean {
        return webView.getRendererPriorityWaivedWhenNotVisible()
    }

    override fun getRendererRequestedPriority(): Int {
        return webView.getRendererRequestedPriority()
    }

    override fun getScale(): Float {
        return webView.getScale()
    }

    /**
     * The settings object is typed as android.webkit.WebSettings whichever engine backs the
     * delegate.
     */
    override fun getSettings(): WebSettings {
        return webView.getSettings()
    }

    override fun getSysNightModeAlpha(): Int {
        return webView.getSysNightModeAlpha()
    }

    override fun getTitle(): String? {
        return webView.getTitle()
    }

    override fun getUrl(): String? {
        return webView.getUrl()
    }

    override fun getVisibleTitleHeight(): Int {
        return webView.getVisibleTitleHeight()
    }

    /**
     * WebChromeClient and WebViewClient here are this package's own types, not the android.webkit
     * ones, since neither is imported. The getter returns whatever client the delegate currently
     * holds, or null.
     */
    override fun getWebChromeClient(): WebChromeClient? {
        return webView.getWebChromeClient()
    }

    override fun getWebScrollX(): Int {
        return webView.getWebScrollX()
    }

    override fun getWebScrollY(): Int {
        return webView.getWebScrollY()
    }

    /**
     * The view that initWebView attached at construction is obtained through this same call.
     */
    override fun getWebView(): View? {
        return webView.getWebView()
    }

    override fun getWebViewClient(): WebViewClient? {
        return webView.getWebViewClient()
    }

    override fun getZoomControls(): View? {
        return webView.getZoomControls()
    }

    override fun goBack() {
        webView.goBack()
    }

    override fun goBackOrForward(steps: Int) {
        webView.goBackOrForward(steps)
    }

    override fun goForward() {
        webView.goForward()
    }

    override fun invokeZoomPicker() {
        webView.invokeZoomPicker()
    }

    override fun isDayMode(): Boolean {
        return webView.isDayMode()
    }

    override fun isPrivateBrowsingEnabled(): Boolean {
        return webView.isPrivateBrowsingEnabled()
    }

    /**
     * Both engine queries go to the delegate; the wrapper keeps no record of which engine the
     * factory picked.
     */
    override fun isTbsWebView(): Boolean {
        return webView.isTbsWebView()
    }

    override fun isUseX5Core(): Boolean {
        return webView.isUseX5Core()
    }

    override fun loadData(data: String, mimeType: String?, encoding: String?) {
        webView.loadData(data, mimeType, encoding)
    }

    override fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    override fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    /**
     * The caller's header map is passed on as is; this wrapper neither reads nor changes it.
     */
    override fun loadUrl(url: String, extraHeaders: MutableMap<String, String>) {
        webView.loadUrl(url, extraHeaders)
    }

    /**
     * Lifecycle calls go only to the delegate; the frame itself does nothing on pause or resume.
     */
    override fun onPause() {
        webView.onPause()
    }

    override fun onResume() {
        webView.onResume()
    }

    override fun overlayHorizontalScrollbar(): Boolean {
        return webView.overlayHorizontalScrollbar()
    }

    override fun overlayVerticalScrollbar(): Boolean {
        return webView.overlayVerticalScrollbar()
    }

    override fun pageDown(bottom: Boolean): Boolean {
        return webView.pageDown(bottom)
    }

    override fun pageUp(top: Boolean): Boolean {
        return webView.pageUp(top)
    }

    override fun pauseTimers() {
        webView.pauseTimers()
    }

    /**
     * The body bytes are passed on unchanged; building and encoding them is the caller's job.
     */
    override fun postUrl(url: String, postData: ByteArray) {
        webView.postUrl(url, postData)
    }

    override fun refreshPlugins(reloadOpenPages: Boolean) {
        webView.refreshPlugins(reloadOpenPages)
    }

    override fun reload() {
        webView.reload()
    }

    override fun removeJavascriptInterface(interfaceName: String) {
        webView.removeJavascriptInterface(interfaceName)
    }

    override fun reportInitPerformance(time: Long, loadCoreCost: Int, initReport: Long, initSuccess: Long): JSONObject? {
        return webView.reportInitPerformance(time, loadCoreCost, initReport, initSuccess)
    }

    override fun requestFocusNodeHref(hrefMsg: Message?) {
        webView.requestFocusNodeHref(hrefMsg)
    }

    override fun requestImageRef(msg: Message) {
        webView.requestImageRef(msg)
    }

    override fun restorePicture(b: Bundle, src: File): Boolean {
        return webView.restorePicture(b, src)
    }

    override fun restoreState(inState: Bundle): WebBackForwardList? {
        return webView.restoreState(inState)
    }

    override fun resumeTimers() {
        webView.resumeTimers()
    }

    /**
     * Credentials are forwarded as plain strings, and the wrapper stores none of them.
     */
    override fun savePassword(host: String, username: String, password: String) {
        webView.savePassword(host, username, password)
    }

    override fun savePicture(b: Bundle, dest: File): Boolean {
        return webView.savePicture(b, dest)
    }

    override fun saveState(outState: Bundle): WebBackForwardList? {
        return webView.saveState(outState)
    }

    override fun saveWebArchive(filename: String) {
        webView.saveWebArchive(filename)
    }

    override fun saveWebArchive(basename: String, autoname: Boolean, callback: ValueCallback<String>) {
        webView.saveWebArchive(basename, autoname, callback)
    }

    override fun setARModeEnable(enable: Boolean) {
        webView.setARModeEnable(enable)
    }

    override fun setCertificate(certificate: SslCertificate?) {
        webView.setCertificate(certificate)
    }

    override fun setDayOrNight(isDay: Boolean) {
        webView.setDayOrNight(isDay)
    }

    override fun setDownloadListener(l: DownloadListener?) {
        webView.setDownloadListener(l)
    }

    override fun setHorizontalScrollbarOverlay(overlay: Boolean) {
        webView.setHorizontalScrollbarOverlay(overlay)
    }

    override fun setHttpAuthUsernamePassword(host: String?, realm: String?, username: String?, password: String?) {
        webView.setHttpAuthUsernamePassword(host, realm, username, password)
    }

    override fun setInitialScale(scaleInPercent: Int) {
        webView.setInitialScale(scaleInPercent)
    }

    override fun setMapTrackballToArrowKeys(setMap: Boolean) {
        webView.setMapTrackballToArrowKeys(setMap)
    }

    override fun setNetworkAvailable(networkUp: Boolean) {
        webView.setNetworkAvailable(networkUp)
    }

    /**
     * The listener type is the one nested in IWebView, so a single listener works with either
     * engine; null is passed on as well.
     */
    override fun setOnScrollListener(l: IWebView.OnScrollListener?) {
        webView.setOnScrollListener(l)
    }

    override fun setPictureListener(listener: PictureListener?) {
        webView.setPictureListener(listener)
    }

    override fun setRendererPriorityPolicy(rendererRequestedPriority: Int, waivedWhenNotVisible: Boolean) {
        webView.setRendererPriorityPolicy(rendererRequestedPriority, waivedWhenNotVisible)
    }

    override fun setScrollBarEnabled(enable: Boolean, centerDraw: Boolean) {
        webView.setScrollBarEnabled(enable, centerDraw)
    }

    override fun setSysNightModeAlpha(sysNightModeAlpha: Int) {
        webView.setSysNightModeAlpha(sysNightModeAlpha)
    }

    override fun setVerticalScrollbarOverlay(overlay: Boolean) {
        webView.setVerticalScrollbarOverlay(overlay)
    }

    override fun setVideoFullScreen(context: Context, isLand: Boolean): Boolean {
        return webView.setVideoFullScreen(context, isLand)
    }

    override fun setWebChromeClient(client: WebChromeClient?) {
        webView.setWebChromeClient(client)
    }

    /**
     * Unlike the chrome client setter, this one accepts no null, so a client can be replaced here
     * but not cleared.
     */
    override fun setWebViewClient(client: WebViewClient) {
        webView.setWebViewClient(client)
    }

    override fun showDebugView(className: String): Boolean {
        return webView.showDebugView(className)
    }

    override fun stopLoading() {
        webView.stopLoading()
    }

    /**
     * Both night-mode switches and setDayOrNight are forwarded; the wrapper tracks no day or night
     * state of its own.
     */
    override fun switchNightMode(enable: Boolean) {
        webView.switchNightMode(enable)
    }

    override fun switchToNightMode() {
        webView.switchToNightMode()
    }

    /**
     * The zoom result is the delegate's, with no check against canZoomIn or canZoomOut here.
     */
    override fun zoomIn(): Boolean {
        return webView.zoomIn()
    }

    override fun zoomOut(): Boolean {
        return webView.zoomOut()
    }
}
