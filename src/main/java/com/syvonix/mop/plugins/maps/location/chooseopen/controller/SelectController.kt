/*
 * init must run before attach, since attach uses the searcher that init creates. init picks the
 * POI searcher for the SDK, binds each searcher callback to its own list, and then either takes a
 * point from the intent or starts locating. A point chosen before the map loads is kept in target
 * and applied in attach. The camera-idle listener then records center and asks for the first page
 * of nearby places. The searching flag records which list is showing and decides whether back is
 * consumed. onDestroy releases the location client and the searcher.
 */
package com.syvonix.mop.plugins.maps.location.chooseopen.controller

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.lib.applet.modules.permission.askForPermissions
import com.syvonix.lib.applet.sdk.location.CoordType
import com.syvonix.lib.applet.sdk.location.ILocationClient
import com.syvonix.lib.applet.sdk.location.LocationCallback
import com.syvonix.lib.applet.sdk.location.model.Location
import com.syvonix.mop.plugins.maps.R
import com.syvonix.mop.plugins.maps.base.MapActivityBase
import com.syvonix.mop.plugins.maps.location.chooseopen.BaseMapFragment
import com.syvonix.mop.plugins.maps.location.client.impl.createLocationClient
import com.syvonix.mop.plugins.maps.location.model.LocationInfo
import com.syvonix.mop.plugins.maps.location.model.PoiItem
import com.syvonix.mop.plugins.maps.location.poi.PoiListAdapter
import com.syvonix.mop.plugins.maps.location.poi.searcher.AbstractPoiSearcher
import com.syvonix.mop.plugins.maps.location.poi.searcher.AmapPoiSearcher
import com.syvonix.mop.plugins.maps.location.poi.searcher.BaiduPoiSearcher
import com.syvonix.mop.plugins.maps.location.poi.searcher.DefaultPoiSearcher
import com.syvonix.mop.plugins.maps.location.poi.searcher.PoiSearchCallback
import com.syvonix.mop.plugins.maps.map.model.LatLng
import com.syvonix.mop.plugins.maps.map.utils.InitializerUtils
import com.syvonix.mop.plugins.maps.util.KeyboardUtils
import com.syvonix.mop.plugins.maps.widget.SearchEditText

/**
 * A map under a centre pin, at the intent's point or else the current fix, over the places near the
 * map's centre, refreshed each time the map stops; the search box's search action lists the nearby
 * places matching the keyword instead, until back. A picked place is the result, a LocationInfo
 * under "location_info".
 */
class SelectController(appId: String, private val sdk: String) : IController {
    private lateinit var activity: MapActivityBase
    private lateinit var searcher: AbstractPoiSearcher
    private var locationClient: ILocationClient? = null
    private var mapFragment: BaseMapFragment<*>? = null
    private var target: LatLng? = null
    private var center: LatLng? = null
    private var keyword = ""
    private var searching = false

    /**
     * Both lists share this tap handler. The result carries the tapped place's own coordinates,
     * not the map centre's.
     */
    private val pick: (PoiItem) -> Unit = {
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("location_info",
            LocationInfo(it.latitude, it.longitude, locationName = it.name, locationAddress = it.address)))
        activity.finish()
    }
    /**
     * The first lambda re-requests a list's data. The nearby list asks for page 1 at the last
     * centre and does nothing until the map has stopped once. The search list reruns the current
     * keyword.
     */
    private val nearbyAdapter = PoiListAdapter({ center?.let { searcher.getLocationPoi(it, 1) } }, pick)
    private val searchAdapter = PoiListAdapter({ search() }, pick)

    override fun createView() = R.layout.fin_mop_plugins_activity_select_location

    override fun init(activity: MapActivityBase, savedInstanceState: Bundle?) {
        this.activity = activity
        // Baidu and amap have their own searchers; any other sdk value, including tencent, uses
        // DefaultPoiSearcher.
        searcher = when (sdk) {
            "baidu" -> BaiduPoiSearcher()
            "amap" -> AmapPoiSearcher(activity)
            else -> DefaultPoiSearcher(activity)
        }
        // This must come after activity is assigned, because answer looks up the lists on it. Each
        // callback is tied to its own list, so nearby and keyword results never overwrite each
        // other.
        searcher.setLocationPoiCallback(answer(R.id.locationRv, nearbyAdapter))
        searcher.setSearchPoiCallback(answer(R.id.searchRv, searchAdapter))
        activity.findViewById<SearchEditText>(R.id.searchEdt).setOnSearchListener {
            keyword = it
            search()
        }
        val intent = activity.intent
        // Both extras must be present. A point taken from the intent skips locating, so no
        // permission is asked for.
        if (intent.hasExtra("latitude") && intent.hasExtra("longitude")) {
            show(LatLng(intent.getDoubleExtra("latitude", 0.0), intent.getDoubleExtra("longitude", 0.0)))
        } else {
            locate()
        }
    }

    /**
     * Runs once the map has loaded, which may be after init has already chosen a point.
     */
    override fun attach(mapFragment: BaseMapFragment<*>) {
        this.mapFragment = mapFragment
        mapFragment.setOnCameraIdleListener {
            center = it
            searcher.getLocationPoi(it, 1)
        }
        // Replays a point that show recorded before the map existed, such as an intent point set
        // in init.
        target?.let { show(it) }
    }

    /**
     * Back is consumed only while the search list is showing. In that case it cancels the pending
     * search, empties that list, clears the box and hides the keyboard before the nearby list
     * returns.
     */
    override fun handleBackPressed(): Boolean {
        if (!searching) {
            return false
        }
        searcher.cancelSearch()
        searchAdapter.setData(null, false)
        activity.findViewById<SearchEditText>(R.id.searchEdt).setText("")
        KeyboardUtils.hideKeyboard(activity)
        showSearch(false)
        return true
    }

    override fun onDestroy() {
        locationClient?.destroy()
        searcher.destroy()
    }

    /**
     * target is recorded even when there is no map yet, so attach can move the camera later; if
     * the map exists, the camera moves now at ZOOM.
     */
    private fun show(point: LatLng) {
        target = point
        mapFragment?.moveCamera(point, ZOOM)
    }

    /**
     * Needs both a map centre and a non-blank keyword. For example, searching "cafe" before the
     * map first stops does nothing, and a keyword of only spaces is ignored.
     */
    private fun search() {
        val at = center ?: return
        if (keyword.isBlank()) {
            return
        }
        showSearch(true)
        searcher.searchNearPoi(keyword, at, 1)
    }

    /**
     * The two lists take turns on screen: exactly one is visible, and searching records which one.
     */
    private fun showSearch(on: Boolean) {
        searching = on
        activity.findViewById<View>(R.id.locationRv).visibility = if (on) View.GONE else View.VISIBLE
        activity.findViewById<View>(R.id.searchRv).visibility = if (on) View.VISIBLE else View.GONE
    }

    /**
     * Sets up the list [id] and answers its searches with one page, or a footer to ask again.
     */
    private fun answer(id: Int, adapter: PoiListAdapter): PoiSearchCallback {
        val list = activity.findViewById<RecyclerView>(id)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        return object : PoiSearchCallback {
            override fun onSuccess(poiList: List<PoiItem>?, city: String?) {
                // A result replaces the list's contents and scrolls back to the top; poiList is
                // allowed to be null.
                adapter.setData(poiList, false)
                list.scrollToPosition(0)
            }

            /**
             * On failure the list is emptied and the adapter is told that loading failed.
             */
            override fun onFailure(err: String?) {
                adapter.setData(null, false)
                adapter.onLoadMoreFailed()
            }
        }
    }

    private fun locate() {
        // Asks for both location permissions. If they are held or granted, a one-shot fix starts;
        // otherwise a toast says whether the user refused or the host disallows asking.
        askForPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .onGranted {
                // A one-time fix in the map's coordinates: Baidu's configured type, otherwise GCJ-02.
                val coordType = if (sdk == "baidu") CoordType.valueOf(InitializerUtils.getCoordType(activity)) else CoordType.GCJ02
                // The client is kept so that onDestroy can stop it. Each fix recentres the map
                // through show, and a failure only shows a toast.
                locationClient = createLocationClient(sdk, activity, true, false, false, coordType, object : LocationCallback {
                    override fun onStartLocation() {}

                    override fun onLocationResult(location: Location) = show(LatLng(location.latitude, location.longitude))

                    override fun onFailure(errMsg: String?) = toast(R.string.fin_mop_plugins_msg_location_failure)
                }).apply { startLocation() }
            }
            .onDenied { toast(R.string.fin_mop_plugins_msg_location_failure_permission_denied) }
            .onDisallowByApplet { toast(R.string.fin_mop_plugins_msg_location_failure_permission_disallow_by_applet) }
            .go()
    }

    private fun toast(text: Int) = Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()

    private companion object {
        // Zoom level for every camera move that show makes.
        const val ZOOM = 16f
    }
}
