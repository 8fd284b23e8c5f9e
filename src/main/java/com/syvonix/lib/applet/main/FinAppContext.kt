/*
 * Describes the per-applet context: its config, identity, network helpers, stores and performance
 * manager. frameworkVersion and the three local-applet flags are derived from finAppInfo.
 */
package com.syvonix.lib.applet.main

import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.data.store.StoreManager
import com.syvonix.lib.applet.network.cert.DomainCrtChecker
import com.syvonix.lib.applet.sdk.api.IAppletPerformanceManager
import com.syvonix.lib.applet.utils.OkHttpUtil

interface FinAppContext {

    val appConfig: AppConfig

    val appId: String

    var domainCrtChecker: DomainCrtChecker

    val finAppConfig: FinAppConfig

    val finAppInfo: FinAppInfo

    val frameworkVersion: String
        get() = finAppInfo.frameworkVersion

    val isGame: Boolean

    val isLocalApplet: Boolean
        get() = FinAppInfoFlags.isLocalApplet(finAppInfo)

    val isLocalAssetsApplet: Boolean
        get() = FinAppInfoFlags.isLocalAssetsApplet(finAppInfo)

    val isLocalInterfaceApplet: Boolean
        get() = FinAppInfoFlags.isLocalInterfaceApplet(finAppInfo)

    val okHttpUtil: OkHttpUtil

    val performanceManager: IAppletPerformanceManager

    var startParams: FinAppInfo.StartParams

    val storeManager: StoreManager

    /**
     * Blank or null domains and a missing domain list both give false; otherwise it is an exact
     * membership test, so "a.com" matches only an entry equal to "a.com".
     */
    fun isStrongVerify(domain: String?): Boolean {
        if (domain.isNullOrBlank()) {
            return false
        }
        return appConfig.domains?.contains(domain) ?: return false
    }
}
