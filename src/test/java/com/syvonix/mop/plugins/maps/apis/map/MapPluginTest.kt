package com.syvonix.mop.plugins.maps.apis.map

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.sdk.event.helper.ExtFinEventHelper
import com.syvonix.mop.plugins.maps.map.MapManager
import com.syvonix.mop.plugins.maps.map.amap.AmapController
import com.syvonix.mop.plugins.maps.map.baidu.BaiduController
import com.syvonix.mop.plugins.maps.map.google.GoogleController
import com.syvonix.mop.plugins.maps.map.tencent.TencentController
import mapstandin.MapState
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapPluginTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val page = FrameLayout(activity).also { activity.setContentView(it) }
    private val plugin = MapPlugin(Host(activity)).apply { onCreate() }
    private var answer: JSONObject? = null

    private val callback = object : ICallback {
        override fun onSuccess(result: JSONObject?) {
            answer = result ?: JSONObject()
        }

        override fun onFail() {
            answer = JSONObject().put("errMsg", "fail")
        }

        override fun onFail(result: JSONObject?) {
            answer = result
        }

        override fun startActivityForResult(intent: Intent, requestCode: Int) {
        }
    }

    @After
    fun tearDown() = plugin.onDestroy()

    private fun createMap(sdk: String?, container: FrameLayout = page) {
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString(MapEventHandler.META_MAP_SDK, sdk) }
        assertTrue(ExtFinEventHelper.sendEvent("insertMap", JSONObject().put("mapId", "m"), container))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun task(eventName: String, data: String = "{}", mapId: String = "m"): JSONObject {
        answer = null
        val param = JSONObject().put("mapId", mapId).put("eventName", eventName).put("data", JSONObject(data))
        plugin.invoke("invokeMapTask", param, callback)
        return answer!!
    }

    private fun marks() = MapManager.INSTANCE.getMap("m")!!.markers.map { it.second as MapState.Mark }

    @Test
    fun invokeMapTaskDrivesEachKindOfMap() {
        for ((sdk, kind) in listOf(
            "amap" to AmapController::class, "baidu" to BaiduController::class,
            "google" to GoogleController::class, null to TencentController::class
        )) {
            createMap(sdk)
            assertEquals(kind, MapManager.INSTANCE.getMap("m")!!::class)
            task("moveToLocation", "{latitude: 30, longitude: 120}")
            task("setCenterOffset", "{offset: [0.25, 0.75]}")
            val center = task("getCenterLocation", "{iconPath: 'c.png'}")
            assertEquals(30.0, center.getDouble("latitude"), 1e-6)
            assertEquals(120.0, center.getDouble("longitude"), 1e-6)
            val onScreen = task("toScreenLocation")
            assertEquals(page.width / 4.0, onScreen.getDouble("x"), 1.0)
            assertEquals(page.height * 0.75, onScreen.getDouble("y"), 1.0)
            val middle = task("fromScreenLocation")
            assertTrue(middle.getDouble("latitude") > 30 && middle.getDouble("longitude") > 120)
            val region = task("getRegion")
            assertTrue(region.getJSONObject("southwest").getDouble("latitude") < 30)
            assertTrue(region.getJSONObject("northeast").getDouble("longitude") > 120)
            assertEquals(10.0, task("getScale").getDouble("scale"), 0.0)
            assertEquals(0.0, task("getRotate").getDouble("rotate"), 0.0)
            assertEquals(0.0, task("getSkew").getDouble("skew"), 0.0)
            task("addMarkers", "{markers: [{id: 1, latitude: 30, longitude: 121}]}")
            task("translateMarker", "{markerId: 1, destination: {latitude: 31, longitude: 121}, autoRotate: true}")
            assertEquals(31.0, marks()[0].lat, 1e-9)
            assertEquals(0f, marks()[0].rotation, 1e-3f)
            assertEquals("{}", task("initMarkerCluster").toString())
            assertEquals("{}", task("setLocMarkerIcon", "{iconPath: 'loc.png'}").toString())
            assertEquals("loc.png", MapManager.INSTANCE.getMap("m")!!.locMarkerIcon)
            assertEquals("c.png", MapManager.INSTANCE.getMap("m")!!.centerMarkerIcon)
            ExtFinEventHelper.sendEvent("removeMap", JSONObject().put("mapId", "m"))
            assertNull(MapManager.INSTANCE.getMap("m"))
            assertEquals(0, page.childCount)
        }
    }

    @Test
    fun includePointsFitsThePointsIntoThePaddedView() {
        createMap("amap")
        val points = "[{latitude: 30, longitude: 120}, null, {latitude: 30.5, longitude: 121}]"
        task("includePoints", "{points: $points, padding: [40, 100]}")
        val map = (MapManager.INSTANCE.getMap("m") as AmapController).map
        val screen = JSONArray(points).let { a ->
            listOf(0, 2).map { map.projection.toScreenLocation(com.amap.api.maps.model.LatLng(a.getJSONObject(it).getDouble("latitude"), a.getJSONObject(it).getDouble("longitude"))) }
        }
        // padding [40, 100] is top 40, right 100, bottom 0, left 0
        val width = page.width - 100
        val height = page.height - 40
        assertTrue(screen.all { it.x in -1..width + 1 && it.y in 39..page.height + 1 })
        val spanX = screen.maxOf { it.x } - screen.minOf { it.x }
        val spanY = screen.maxOf { it.y } - screen.minOf { it.y }
        assertTrue(spanX >= width - 2 || spanY >= height - 2)
        assertEquals(width / 2.0, (screen[0].x + screen[1].x) / 2.0, 2.0)
    }

    @Test
    fun markersFollowTheirIdsClearAndPaths() {
        createMap("baidu")
        val added = task(
            "addMarkers", "{markers: [{id: 1, latitude: 1, longitude: 1, anchor: {x: 0.5, y: 0.5}}," +
                "{id: '2', latitude: 2, longitude: 2, rotate: 45, callout: {content: 'two', fontSize: 12}}]}"
        )
        assertEquals("{}", added.toString())
        assertEquals(listOf(0.5f to 0f, 1f to 45f), marks().map { it.anchorV to it.rotation })
        assertEquals("two", MapManager.INSTANCE.getMap("m")!!.markers[1].first.callout!!.content)

        assertEquals("translateMarker:fail markerId should be Long", task("translateMarker", "{markerId: 'x', destination: {}}").getString("errMsg"))
        assertEquals("invokeMapTask:fail markerId 9 does not exist", task("moveAlong", "{markerId: 9, path: []}").getString("errMsg"))
        assertEquals("moveAlong:fail markerId should be Long", task("moveAlong", "{markerId: 'x'}").getString("errMsg"))

        task("moveAlong", "{markerId: '2', path: [{latitude: 2, longitude: 3}, null, {latitude: 3, longitude: 3}]}")
        assertEquals(listOf(3.0, 3.0, 0f), marks()[1].let { listOf(it.lat, it.lng, it.rotation) })
        task("moveAlong", "{markerId: 2, autoRotate: false, path: [{latitude: 3, longitude: 4}]}")
        assertEquals(0f, marks()[1].rotation)

        assertEquals("removeMarkers:fail markerId should be Long", task("removeMarkers", "{markerIds: ['1', 'x']}").getString("errMsg"))
        assertEquals(2, marks().size)
        task("removeMarkers", "{markerIds: ['1', null]}")
        assertEquals(listOf(3.0), marks().map { it.lat })

        task("addMarkers", "{markers: [{id: 2, latitude: 5, longitude: 5}, {id: 7, latitude: 7, longitude: 7}]}")
        assertEquals(listOf(5.0, 7.0), marks().map { it.lat })
        task("addMarkers", "{clear: true, markers: [{id: 8, latitude: 8, longitude: 8}]}")
        assertEquals(listOf(8.0), marks().map { it.lat })
    }

    @Test
    fun failuresAnswerAsTheCodeChecksThem() {
        createMap("google")
        assertEquals("invokeMapTask:fail mapId does not exist", task("getScale", mapId = "x").getString("errMsg"))
        assertEquals("getZoom:fail eventName is not supported", task("getZoom").getString("errMsg"))
        assertEquals("setCenterOffset:fail offset should be Array.<number>", task("setCenterOffset", "{offset: 0.5}").getString("errMsg"))
        assertEquals("addMarkers:fail markers is null", task("addMarkers").getString("errMsg"))
        assertTrue(task("addMarkers", "{markers: [1]}").getString("errMsg").startsWith("addMarkers:fail json parse error:"))
        task("setCenterOffset", "{offset: [0.2]}")
        val centre = task("toScreenLocation")
        assertEquals(page.width / 5.0, centre.getDouble("x"), 1.0)
        assertEquals(page.height / 2.0, centre.getDouble("y"), 1.0)

        task("openMapApp", "{latitude: 30, longitude: 120, destination: 'West Lake'}")
        assertEquals("geo:30.0,120.0?q=30.0,120.0(West%20Lake)", shadowOf(activity).nextStartedActivity.dataString)

        createMap(null, FrameLayout(activity))
        assertEquals("invokeMapTask:fail map not ready", task("getScale").getString("errMsg"))
        plugin.onDestroy()
        assertNull(MapManager.INSTANCE.getMap("m"))
        assertFalse(ExtFinEventHelper.sendEvent("insertMap", JSONObject().put("mapId", "m"), page))
    }
}
