/*
 * Shows a map screen either for picking a location or for viewing one given location, depending on
 * intent extras set by the two companion factories. onCreate reads those extras lazily and lets a
 * select-or-view controller build the content view. It then places an SDK-specific map fragment
 * into that view's mapLayout container. Back presses and resume and destroy callbacks go to the
 * same controller, and attachMapFragment hands it the fragment. Intents should come from the
 * factories, because the app id is required and the mode defaults to viewing.
 */
package com.syvonix.mop.plugins.maps.location.chooseopen

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.modules.ext.setStatusBarTransparent
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.utils.OrientationUtil
import com.syvonix.lib.applet.utils.ThemeModeUtil
import com.syvonix.mop.plugins.maps.R
import com.syvonix.mop.plugins.maps.base.MapActivityBase
import com.syvonix.mop.plugins.maps.location.chooseopen.controller.IController
import com.syvonix.mop.plugins.maps.location.chooseopen.controller.SelectController
import com.syvonix.mop.plugins.maps.location.chooseopen.controller.ViewController
import com.syvonix.mop.plugins.maps.location.chooseopen.fragment.AmapMapFragment
import com.syvonix.mop.plugins.maps.location.chooseopen.fragment.BaiduMapFragment
import com.syvonix.mop.plugins.maps.location.chooseopen.fragment.DefaultMapFragment
import com.syvonix.mop.plugins.maps.location.model.LocationInfo

class LocationActivity : MapActivityBase() {

    /**
     * A missing extra reads as false, so an intent not built by createIntent opens in view mode.
     */
    internal val isSelectMode by lazy { intent.getBooleanExtra(KEY_SELECT_MODE, false) }
    /**
     * Built on first use, which is the createView call in onCreate; a null sdk is passed on as an
     * empty string.
     */
    private val controller: IController by lazy { if (isSelectMode) SelectController(appId, sdk ?: "") else ViewController(appId, sdk ?: "") }
    /**
     * Assigned near the end of onCreate, so calling attachMapFragment earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mapFragment: BaseMapFragment<*>

    /**
     * Throws NullPointerException on first read if the intent lacks the app id; both factories
     * always set it.
     */
    private val appId by lazy { intent.getStringExtra(KEY_APP_ID)!! }
    private val sdk by lazy { intent.getStringExtra(KEY_SDK) }

    /**
     * The controller gets the first chance at a back press; when it returns true the press is
     * consumed and the activity stays open.
     */
    override fun onBackPressed() {
        if (controller.handleBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeModeUtil.configActivityDarkMode(this, FinAppEnv.finAppConfig.uiConfig)
        OrientationUtil.configOrientation(this)
        window.setStatusBarTransparent(null, isStatusBarDarkMode())
        // The controller's view becomes the content and must hold the mapLayout container that the
        // fragment transaction below fills.
        setContentView(controller.createView())
        controller.init(this, savedInstanceState)
        // Only logged: masking uiMode keeps just the night bits, which equal UI_MODE_NIGHT_YES
        // when the dark theme is active.
        val currentNightMode: Int =
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        FLog.d(
            TAG,
            "onCreate isNightMode=${currentNightMode == Configuration.UI_MODE_NIGHT_YES}"
        )
        // Any sdk other than "amap" or "baidu", including null, falls back to DefaultMapFragment.
        mapFragment = when (sdk) {
            "amap" -> AmapMapFragment.create(this)
            "baidu" -> BaiduMapFragment.create(this)
            else -> DefaultMapFragment.create(this)
        }
        // commit is asynchronous, so the fragment is added after onCreate returns rather than at
        // once.
        supportFragmentManager.beginTransaction()
            .replace(R.id.mapLayout, mapFragment)
            .commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        controller.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        controller.onResume()
    }

    fun attachMapFragment() {
        controller.attach(mapFragment)
    }

    companion object {
        private const val TAG = "LocationActivity"

        private const val KEY_APP_ID = "appId"
        private const val KEY_FIN_APP_ID = "fin_app_id"
        private const val KEY_SDK = "sdk"
        private const val KEY_LATITUDE = "latitude"
        private const val KEY_LONGITUDE = "longitude"
        private const val KEY_SELECT_MODE = "is_select_mode"
        private const val KEY_LOCATION_INFO = "location_info"

        /**
         * Builds a select-mode intent; latitude and longitude are added only when non-null, so a
         * missing coordinate leaves its key absent.
         */
        fun createIntent(
            context: Context, appId: String, sdk: String, latitude: Double?, longitude: Double?
        ): Intent {
            return Intent(context, LocationActivity::class.java).apply {
                putExtra(KEY_APP_ID, appId)
                putExtra(KEY_FIN_APP_ID, appId)
                putExtra(KEY_SDK, sdk)
                putExtra(KEY_SELECT_MODE, true)
                latitude?.let { putExtra(KEY_LATITUDE, it) }
                longitude?.let { putExtra(KEY_LONGITUDE, it) }
            }
        }

        /**
         * Builds a view-mode intent carrying one LocationInfo; scale is narrowed to Float, so 16.0
         * becomes 16.0f and very precise values lose digits.
         */
        fun createLocationIntent(
            context: Context,
            appId: String,
            sdk: String,
            latitude: Double,
            longitude: Double,
            scale: Double,
            name: String,
            address: String
        ): Intent {
            val info = LocationInfo(
                latitude,
                longitude,
                scale.toFloat(),
                locationName = name,
                locationAddress = address
            )
            return Intent(context, LocationActivity::class.java).apply {
                putExtra(KEY_APP_ID, appId)
                putExtra(KEY_FIN_APP_ID, appId)
                putExtra(KEY_SDK, sdk)
                putExtra(KEY_SELECT_MODE, false)
                putExtra(KEY_LOCATION_INFO, info)
            }
        }
    }
}
