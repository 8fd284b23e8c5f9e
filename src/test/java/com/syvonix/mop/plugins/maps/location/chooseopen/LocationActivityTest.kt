/*
 * Drives LocationActivity under Robolectric through its entry intents. These cover choosing a
 * place near a given point on the tencent, amap and baidu SDKs, showing one given place, and
 * starting without a point, where the list waits for a GPS fix or for the permission answer. Each
 * step that posts work is followed by a drain of the main looper before rows are read by adapter
 * position.
 */
package com.syvonix.mop.plugins.maps.location.chooseopen

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.mop.plugins.maps.R
import com.syvonix.mop.plugins.maps.location.model.LocationInfo
import com.syvonix.mop.plugins.maps.location.simulateFix
import com.syvonix.mop.plugins.maps.map.model.LatLng
import com.syvonix.mop.plugins.maps.widget.SearchEditText
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import mapstandin.Fixes
import mapstandin.MapState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LocationActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun selectModeListsNearbyPlacesRefreshesOnMoveSearchesAndReturnsThePickOnEachSdk() {
        // Each SDK gets a fresh activity, and all three are expected to give the same rows, counts
        // and result, apart from baidu's first nearby name.
        for (sdk in listOf("tencent", "amap", "baidu")) {
            val activity = start(LocationActivity.createIntent(app, "appId", sdk, 27.8150, 114.9120))
            assertEquals(if (sdk == "baidu") "新余体育中心" else "城北加油站", titles(activity, R.id.locationRv, 0..0)[0])
            assertEquals(20, activity.findViewById<RecyclerView>(R.id.locationRv).adapter!!.itemCount)
            val map = activity.supportFragmentManager.findFragmentById(R.id.mapLayout) as BaseMapFragment<*>
            // Moving the camera through the fragment and then draining lets the refresh after the
            // move reload the list around the new point; point() converts the point first for
            // baidu.
            map.moveCamera(point(sdk, 27.811144, 114.927090), 16f)
            idle()
            assertEquals(listOf("半岛咖啡", "江南茶楼", "孔目江湿地公园"), titles(activity, R.id.locationRv, 0..2))

            search(activity, "咖啡")
            assertEquals(listOf("半岛咖啡", "仙来咖啡馆", "湖畔咖啡屋"), titles(activity, R.id.searchRv, 0..2))
            assertEquals(3, activity.findViewById<RecyclerView>(R.id.searchRv).adapter!!.itemCount)
            // Clicking a result at once finishes the activity with RESULT_OK and a LocationInfo
            // under location_info, holding that row's name and address.
            row(activity, R.id.searchRv, 0).performClick()
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            val info = shadowOf(activity).resultIntent.getParcelableExtra<LocationInfo>("location_info")!!
            assertEquals(listOf("半岛咖啡", "北湖东路15号"), listOf(info.locationName, info.locationAddress))
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun viewModeShowsTheGivenPlace() {
        val activity = start(LocationActivity.createLocationIntent(app, "appId", "tencent", 27.811144, 114.927090, 15.0, "半岛咖啡", "北湖东路15号"))
        assertEquals("半岛咖啡", activity.findViewById<TextView>(R.id.nameTv).text.toString())
        assertEquals("北湖东路15号", activity.findViewById<TextView>(R.id.addressTv).text.toString())
        val map = (activity.supportFragmentManager.findFragmentById(R.id.mapLayout)!!.view as MapView).map
        val camera = map.cameraPosition
        assertEquals(listOf(27.811144, 114.927090, 15.0), listOf(camera.target.latitude, camera.target.longitude, camera.zoom.toDouble()))
        // The marks are read by reflection from TencentMap's private field state, which holds the
        // MapState whose marks carry each marker's coordinates.
        val state = TencentMap::class.java.getDeclaredField("state").apply { isAccessible = true }.get(map) as MapState
        assertEquals(listOf(27.811144 to 114.927090), state.marks.map { it.lat to it.lng })
    }

    @Test
    fun withoutAPointTheMapGoesToTheFixAndBackLeavesSearchBeforeTheScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = start(LocationActivity.createIntent(app, "appId", "tencent", null, null))
        // The fix is sent only once the activity is running; the drain lets the map move there and
        // the list reload near it.
        simulateFix(app, 27.8150, 114.9120)
        idle()
        assertEquals(listOf("仙来咖啡馆", "北湖公园", "新余市人民医院"), titles(activity, R.id.locationRv, 0..2))

        search(activity, "咖啡")
        // With search open, the first back press closes search rather than the screen: the nearby
        // list shows again, the results hide and the keyword is cleared.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.locationRv).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.searchRv).visibility)
        assertEquals("", activity.findViewById<SearchEditText>(R.id.searchEdt).text.toString())
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusedPermissionWithoutAPointSaysWhy() {
        // No permission is granted here, so starting without a point makes the activity request
        // it, and that request is read back.
        val activity = start(LocationActivity.createIntent(app, "appId", "amap", null, null))
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        assertEquals(app.getString(R.string.fin_mop_plugins_msg_location_failure_permission_denied), ShadowToast.getTextOfLatestToast())
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.locationRv).adapter!!.itemCount)
    }

    /**
     * setup() runs the lifecycle up to resume, and the drain then lets queued loads finish before
     * the caller asserts.
     */
    private fun start(intent: Intent) = Robolectric.buildActivity(LocationActivity::class.java, intent).setup().get().also { idle() }

    /**
     * For baidu the point goes through Fixes.gcjBd(…, true), the same call the Baidu location
     * client makes for bd09ll; the other SDKs take the coordinates as given.
     */
    private fun point(sdk: String, lat: Double, lng: Double) =
        if (sdk == "baidu") Fixes.gcjBd(lat, lng, true).let { LatLng(it[0], it[1]) } else LatLng(lat, lng)

    private fun search(activity: LocationActivity, keyword: String) {
        // The search is started by the keyboard's search action, not by typing, so the text is set
        // first and the action is fired after it.
        activity.findViewById<SearchEditText>(R.id.searchEdt).apply { setText(keyword) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.locationRv).visibility)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so the !! fails
     * at once for a position outside the visible rows.
     */
    private fun row(activity: LocationActivity, list: Int, position: Int) =
        activity.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView

    private fun titles(activity: LocationActivity, list: Int, range: IntRange) =
        range.map { row(activity, list, it).findViewById<TextView>(android.R.id.text1)!!.text.toString() }
}
