/*
 * Drives ChoosePoiActivity under Robolectric. After a fix, its list shows two leading rows, then
 * the nearby places one page at a time, then a footer row while more pages may come. Typing in
 * search lists matches, and a click returns the chosen place. Other tests cover refused or
 * applet-disabled permission requests, and paging through a network failure, a retry and a short
 * last page.
 */
package com.syvonix.mop.plugins.maps.location.poi

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.page.view.NavigationBar
import com.syvonix.mop.plugins.maps.R
import com.syvonix.mop.plugins.maps.location.simulateFix
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChoosePoiActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun resetConfig() {
        // finAppConfig is global, and the refusal test sets isDisableRequestPermissions on it; a
        // fresh config keeps that setting from reaching later tests.
        FinAppEnv.finAppConfig = FinAppConfig()
    }

    @Test
    fun listsNearbyPlacesSearchesAndReturnsThePickOnEachSdk() {
        grantLocation()
        for (sdk in listOf("tencent", "amap", "baidu")) {
            val activity = start(sdk)
            fix()
            val list = activity.findViewById<RecyclerView>(R.id.locationRv)
            assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.locationPb).visibility)
            assertEquals(listOf("不显示位置", "新余市", "仙来咖啡馆", "北湖公园"), titles(list, 0..3))
            // 2 + 20 + 1 means two leading rows, a full page of 20 places and a footer row; the
            // footer shows the load-more failure text when paging fails.
            assertEquals(2 + 20 + 1, list.adapter!!.itemCount)

            (activity.findViewById<NavigationBar>(R.id.locationNavigationBar).getChildAt(2)).performClick()
            activity.findViewById<EditText>(R.id.searchEdt).setText("咖啡")
            idle()
            val search = activity.findViewById<RecyclerView>(R.id.searchRv)
            assertEquals(listOf("仙来咖啡馆", "半岛咖啡", "湖畔咖啡屋"), titles(search, 0..2))
            // Three matches are fewer than a page, so no footer row follows them.
            assertEquals(3, search.adapter!!.itemCount)

            search.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            val poi = ChoosePoiActivity.parsePoi(shadowOf(activity).resultIntent)!!
            assertEquals(listOf("半岛咖啡", "北湖东路15号", "新余市", "2"), listOf(poi.name, poi.address, poi.city, "${poi.type}"))
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun refusedOrDisallowedPermissionHidesTheSpinnerAndSaysWhy() {
        val refused = start("tencent")
        val request = shadowOf(refused).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        assertEquals(View.GONE, refused.findViewById<ProgressBar>(R.id.locationPb).visibility)
        assertEquals(app.getString(R.string.fin_mop_plugins_msg_location_failure_permission_denied), ShadowToast.getTextOfLatestToast())

        // With requests disabled by the applet config, the activity requests nothing, yet it must
        // still hide the spinner and show its own message.
        FinAppEnv.finAppConfig.isDisableRequestPermissions = true
        val disallowed = start("tencent")
        assertNull(shadowOf(disallowed).lastRequestedPermission)
        assertEquals(View.GONE, disallowed.findViewById<ProgressBar>(R.id.locationPb).visibility)
        assertEquals(app.getString(R.string.fin_mop_plugins_msg_location_failure_permission_disallow_by_applet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFullPageAsksForMoreAFailedPageIsAskedAgainAndAShortPageStops() {
        grantLocation()
        val activity = start("tencent")
        val list = activity.findViewById<RecyclerView>(R.id.locationRv)
        fix()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo
        // With no active network the next page request fails; the saved info is put back before
        // the retry.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Reaching the last row asks for the next page, and the failure keeps 23 rows with the
        // footer turned into the failure text.
        scrollToEnd(list)
        assertEquals(23, list.adapter!!.itemCount)
        assertEquals(listOf(app.getString(R.string.fin_mop_plugins_load_more_failed)), titles(list, 22..22))

        shadowOf(connectivity).setActiveNetworkInfo(online)
        // Clicking the failure row asks for that page again, which gives 40 places and a new
        // footer.
        list.findViewHolderForAdapterPosition(22)!!.itemView.performClick()
        idle()
        assertEquals(2 + 40 + 1, list.adapter!!.itemCount)
        // The third page holds only 4 places (44 − 40), fewer than 20, so the footer goes away and
        // paging ends.
        scrollToEnd(list)
        assertEquals(2 + 44, list.adapter!!.itemCount)
        scrollToEnd(list)
        assertEquals(listOf("天天烧烤"), titles(list, 45..45))
        assertEquals(2 + 44, list.adapter!!.itemCount)

        // Reaching the end of a full page while a new keyword's first page is on its way asks for no more.
        activity.findViewById<NavigationBar>(R.id.locationNavigationBar).getChildAt(2).performClick()
        activity.findViewById<EditText>(R.id.searchEdt).setText("路")
        idle()
        val search = activity.findViewById<RecyclerView>(R.id.searchRv)
        // "路" fills a full first page, so a footer row follows it.
        assertEquals(20 + 1, search.adapter!!.itemCount)
        activity.findViewById<EditText>(R.id.searchEdt).setText("咖啡")
        // The scroll comes before the drain, while the 咖啡 page is still pending, and afterwards
        // exactly its three rows remain.
        search.scrollBy(0, 100000)
        idle()
        assertEquals(3, search.adapter!!.itemCount)
        assertEquals(listOf("仙来咖啡馆", "半岛咖啡", "湖畔咖啡屋"), titles(search, 0..2))
        // A new keyword's failed first page leaves only its retry row, not the earlier keyword's rows.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.findViewById<EditText>(R.id.searchEdt).setText("路")
        idle()
        assertEquals(listOf(app.getString(R.string.fin_mop_plugins_load_more_failed)), titles(search, 0..0))
    }

    private fun scrollToEnd(list: RecyclerView) {
        // The drain after scrolling lets the list lay out and lets any page request the scroll
        // started finish.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
    }

    /**
     * Unlike LocationActivityTest, this start does not drain the looper; the permission request is
     * made during setup, so it can be read right away.
     */
    private fun start(sdk: String) =
        Robolectric.buildActivity(ChoosePoiActivity::class.java, ChoosePoiActivity.createIntent(app, sdk, "appId")).setup().get()

    private fun grantLocation() =
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    private fun fix() {
        simulateFix(app, 27.8150, 114.9120)
        idle()
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun titles(list: RecyclerView, range: IntRange) = range.map {
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(android.R.id.text1)!!.text.toString()
    }
}
