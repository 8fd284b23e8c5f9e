/*
 * Supplies default answers for web page callbacks (JS dialogs, permissions, storage quotas, file
 * choosers, windows and custom views), so a subclass overrides only the events it handles. Most
 * methods do nothing or return false or null. The geolocation, quota and openFileChooser defaults
 * do answer their callbacks. onRequestFocus, the three-argument onShowCustomView and
 * onPermissionRequestCanceled are not open and cannot be overridden.
 */
package com.syvonix.lib.applet.tbs

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebStorage

open class WebChromeClient {
    /**
     * JS执行超时时回调，默认返回true
     */
    open fun onJsTimeout(): Boolean {
        return true
    }

    /**
     * 默认拒绝该来源使用地理位置，且不保留该选择
     */
    open fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback) {
        callback.invoke(origin, false, false)
    }

    open fun onGeolocationPermissionsHidePrompt() {}

    /**
     * 默认将配额更新为quota
     */
    open fun onReachedMaxAppCacheSize(
        requiredStorage: Long,
        quota: Long,
        quotaUpdater: WebStorage.QuotaUpdater
    ) {
        quotaUpdater.updateQuota(quota)
    }

    /**
     * 默认不选择文件，直接回调null
     */
    open fun openFileChooser(uploadFile: ValueCallback<Uri>, acceptType: String, capture: String) {
        uploadFile.onReceiveValue(null)
    }

    open fun onJsBeforeUnload(
        view: IWebView,
        url: String?,
        message: String?,
        result: JsResult
    ): Boolean {
        return false
    }

    /**
     * The granted quota is always the passed quota, whatever estimatedDatabaseSize is. For
     * example, a 5 MB quota with an 8 MB estimate still updates to 5 MB, the same rule as
     * onReachedMaxAppCacheSize.
     */
    open fun onExceededDatabaseQuota(url: String?, databaseIdentifier: String?, quota: Long, estimatedDatabaseSize: Long, userId: Long, quotaUpdater: WebStorage.QuotaUpdater) {
        quotaUpdater.updateQuota(quota)
    }

    fun onRequestFocus(view: IWebView) {}

    open fun onCloseWindow(view: IWebView) {}

    open fun onShowCustomView(view: View, callback: android.webkit.WebChromeClient.CustomViewCallback) {}

    fun onShowCustomView(
        view: View,
        requestedOrientation: Int,
        callback: android.webkit.WebChromeClient.CustomViewCallback
    ) {
    }

    open fun getDefaultVideoPoster(): Bitmap? {
        return null
    }

    open fun getVideoLoadingProgressView(): View? {
        return null
    }

    /**
     * This default never invokes the callback.
     */
    open fun getVisitedHistory(callback: ValueCallback<Array<String>>) {}

    open fun onHideCustomView() {}

    /**
     * Like onJsAlert, onJsPrompt and onJsBeforeUnload, this returns false and never touches
     * result.
     */
    open fun onJsConfirm(view: IWebView, url: String?, message: String?, result: JsResult): Boolean {
        return false
    }

    open fun onJsPrompt(
        view: IWebView,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult
    ): Boolean {
        return false
    }

    /**
     * Returns false and leaves filePathCallback unanswered, unlike openFileChooser, which answers
     * null.
     */
    open fun onShowFileChooser(
        view: IWebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: android.webkit.WebChromeClient.FileChooserParams
    ): Boolean {
        return false
    }

    open fun onReceivedTouchIconUrl(view: IWebView, url: String?, precomposed: Boolean) {}

    open fun onJsAlert(view: IWebView, url: String?, message: String?, result: JsResult): Boolean {
        return false
    }

    open fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        return false
    }

    open fun onReceivedTitle(view: IWebView, title: String?) {}
    open fun onReceivedIcon(view: IWebView, bitmap: Bitmap?) {} // The parameter bitmap is the webpage's icon. 参数bitmap为网页程序“ icon”
    open fun onProgressChanged(view: IWebView, newProgress: Int) {}
    /**
     * Returns false without sending resultMsg.
     */
    open fun onCreateWindow(
        view: IWebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        return false
    }

    /**
     * This default neither grants nor denies the request.
     */
    open fun onPermissionRequest(request: PermissionRequest) {}

    fun onPermissionRequestCanceled(request: PermissionRequest) {}
}
