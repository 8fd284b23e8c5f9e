/*
 * Lets the user pick a point of interest near their current position, from a paged nearby list or
 * a keyword search, and returns the chosen PoiItem to the caller as the "poi" result extra.
 * onCreate builds both lists and applies map privacy flags, then asks for location permission.
 * When permission is granted, a location client reports a fix; that fix is stored and starts page
 * 1 of nearby POIs through the searcher picked by the "sdk" extra. Scrolling to the last row of
 * either list asks for the next page. The locating and searching flags and the two page counters
 * stop overlapping requests, and they are rolled back when a request fails. Callers build the
 * intent with createIntent and read the answer with parsePoi.
 */
package com.syvonix.mop.plugins.maps.location.poi

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.maps.MapsInitializer
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.modules.permission.askForPermissions
import com.syvonix.lib.applet.page.view.NavigationBar
import com.syvonix.lib.applet.sdk.location.CoordType
import com.syvonix.lib.applet.sdk.location.ILocationClient
import com.syvonix.lib.applet.sdk.location.LocationCallback
import com.syvonix.lib.applet.sdk.location.model.Location
import com.syvonix.lib.applet.utils.OrientationUtil
import com.syvonix.lib.applet.utils.ThemeModeUtil
import com.syvonix.mop.plugins.maps.R
import com.syvonix.mop.plugins.maps.base.MapActivityBase
import com.syvonix.mop.plugins.maps.util.KeyboardUtils
import com.syvonix.mop.plugins.maps.location.client.impl.AmapLocationClient
import com.syvonix.mop.plugins.maps.location.client.impl.BaiduLocationClient
import com.syvonix.mop.plugins.maps.location.client.impl.DefaultLocationClient
import com.syvonix.mop.plugins.maps.location.model.PoiItem
import com.syvonix.mop.plugins.maps.location.poi.searcher.AbstractPoiSearcher
import com.syvonix.mop.plugins.maps.location.poi.searcher.AmapPoiSearcher
import com.syvonix.mop.plugins.maps.location.poi.searcher.BaiduPoiSearcher
import com.syvonix.mop.plugins.maps.location.poi.searcher.DefaultPoiSearcher
import com.syvonix.mop.plugins.maps.location.poi.searcher.PoiSearchCallback
import com.syvonix.mop.plugins.maps.map.utils.InitializerUtils
import com.syvonix.mop.plugins.maps.map.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer

import java.util.ArrayList
import java.util.Locale

class ChoosePoiActivity : MapActivityBase() {

    /**
     * Read once, on first access. "baidu", "amap" and "tencent" select branches in this class;
     * null or any other value takes the else branches.
     */
    private val sdk: String? by lazy { intent.getStringExtra("sdk") }
    /**
     * Only "baidu" and "amap" get their own searcher; "tencent", null and anything else use the
     * default one. The same instance serves nearby paging and keyword search, which keep separate
     * callbacks on it. Because it is lazy, it is first built when first used, and onCreate uses it
     * only after the privacy flags are set.
     */
    private val poiSearcher: AbstractPoiSearcher by lazy {
        when (sdk) {
            "baidu" -> BaiduPoiSearcher()
            "amap" -> AmapPoiSearcher(this)
            else -> {
                DefaultPoiSearcher(this)
            }
        }
    }
    /**
     * loadMore rebuilds the LatLng from the stored fix, so it relies on a location result having
     * arrived. Tapping a row puts the item under "poi", sets RESULT_OK and closes the screen.
     */
    private val locationAdapter: PoiListAdapter by lazy {
        PoiListAdapter(loadMore = {
            loadLocationPoi(LatLng(location!!.latitude, location!!.longitude))
        }, onPoiClicked = {
            setResult(Activity.RESULT_OK,
                Intent().putExtra("poi", it))
            finish()
        })
    }
    /**
     * Same click behaviour as the nearby list; loadMore asks for the next page of the current
     * keyword.
     */
    private val searchAdapter: PoiListAdapter by lazy {
        PoiListAdapter(loadMore = {
            searchNearPoi(true)
        }, onPoiClicked = {
            setResult(Activity.RESULT_OK,
                Intent().putExtra("poi", it))
            finish()
        })
    }
    /**
     * Kept in a field so onDestroy can release it; it stays null when permission is not granted.
     */
    private var locationClient: ILocationClient? = null
    /**
     * Set only by the location callback; both nearby paging and keyword search need it before they
     * can run.
     */
    private var location: Location? = null
    /**
     * Filled from the first nearby page and shown in that list's city header row.
     */
    private var city = ""
    /**
     * Current non-blank search text, or "" after the field is cleared or left blank.
     */
    private var keyword = ""

    /**
     * Number of the last nearby page requested, starting at 1; 0 means nothing has been requested
     * yet.
     */
    private var pageNum = 0
    /**
     * True from the moment a nearby request is sent until its success or failure callback runs.
     */
    private var locating = false

    /**
     * Reset to 0 for each new search and then incremented, so the first search page is always 1.
     */
    private var searchPageNum = 0
    private var searching = false

    /**
     * createIntent writes the "sdk" and "fin_app_id" extras that this screen reads; parsePoi reads
     * the chosen item back from the result intent.
     */
    companion object Launcher {
        fun createIntent(context: Context, sdk: String, appId: String): Intent {
            return Intent(context, ChoosePoiActivity::class.java).apply {
                putExtra("sdk", sdk)
                putExtra("fin_app_id", appId)
            }

        }

        fun parsePoi(intent: Intent?): PoiItem? {
            // Null when the intent is null or has no "poi" extra, for example when the user backs
            // out.
            return intent?.getParcelableExtra<PoiItem>("poi")
        }
    }

    /**
     * While the search view is open, back returns to the nearby list instead of closing the
     * screen.
     */
    override fun onBackPressed() {
        val llSearch = findViewById<LinearLayout>(R.id.searchLayout)
        if (llSearch.visibility == View.VISIBLE) {
            showLocationLayoutView()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Theme and orientation are set before the layout is inflated, and both lists are wired before
     * the permission request so that callbacks find their views. Map privacy flags are applied
     * before requestLocationPermission, so they are in place before any location client is
     * created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeModeUtil.configActivityDarkMode(this, FinAppEnv.finAppConfig.uiConfig)
        OrientationUtil.configOrientation(this)
        setContentView(R.layout.fin_mop_plugins_activity_choose_poi)
        initBaseView()
        setupLocationList()
        setupSearchList()
        when (sdk) {
            "tencent" -> {
                // Any Throwable from the map SDK is swallowed, so a failing initializer does not
                // stop the screen from opening.
                val agree: Boolean = InitializerUtils.isTencentPrivacyAgreed( this)
                try{
                    TencentMapInitializer.setAgreePrivacy(agree)
                } catch (e: Throwable) {}
            }
            "amap" -> {
                // The array is read by position: index 0 is the show flag, 1 is the contains flag
                // and 2 is the agree flag, and they are passed in that order to the two calls
                // below.
                val result = InitializerUtils.getAmapPrivacyFlags(this)
                val showPrivacy = result[0]
                val showContainsPrivacy = result[1]
                val showAgree = result[2]

                try{
                    MapsInitializer.updatePrivacyShow(this, showPrivacy, showContainsPrivacy)
                } catch (e: Throwable) {}

                try {
                    MapsInitializer.updatePrivacyAgree(this, showAgree)
                } catch (e: Throwable) {}
            }
            "baidu" -> {
            }
        }
        requestLocationPermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The client is null if permission was never granted, hence the safe call. Reading
        // poiSearcher here builds it if nothing had used it yet.
        locationClient?.destroy()
        poiSearcher.destroy()
    }

    /**
     * Has three outcomes. On denial or an applet refusal the spinner is hidden at once and a toast
     * is shown; on grant the spinner stays until the first POI result or failure hides it.
     */
    private fun requestLocationPermission() {
        askForPermissions(this,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)
            .onGranted {
                locationClient = createLocationClient(object : LocationCallback {
                    override fun onStartLocation() {
                    }

                    // Every fix overwrites the stored location. A repeated fix that arrives while
                    // a nearby request is running is ignored by loadLocationPoi's locating check.
                    override fun onLocationResult(location: Location) {
                        this@ChoosePoiActivity.location = location
                        loadLocationPoi(LatLng(location.latitude, location.longitude))
                    }

                    override fun onFailure(errMsg: String?) {
                        findViewById<ProgressBar>(R.id.locationPb).visibility = View.GONE
                        Toast.makeText(this@ChoosePoiActivity,
                            R.string.fin_mop_plugins_msg_location_failure,
                            Toast.LENGTH_SHORT)
                            .show()
                    }

                })
                // Runs after the assignment, so the field is set before any callback can fire.
                locationClient!!.startLocation()
            }
            .onDenied {
                findViewById<ProgressBar>(R.id.locationPb).visibility = View.GONE
                Toast.makeText(this,
                    R.string.fin_mop_plugins_msg_location_failure_permission_denied,
                    Toast.LENGTH_SHORT)
                    .show()
            }
            .onDisallowByApplet {
                findViewById<ProgressBar>(R.id.locationPb).visibility = View.GONE
                Toast.makeText(this,
                    R.string.fin_mop_plugins_msg_location_failure_permission_disallow_by_applet,
                    Toast.LENGTH_LONG)
                    .show()
            }
            .go()
    }

    /**
     * Sets up the nearby list: the search icon in the navigation bar opens the search view, and
     * the scroll listener drives paging.
     */
    private fun setupLocationList() {
        findViewById<NavigationBar>(R.id.locationNavigationBar).setTitle(getString(
            R.string.fin_mop_plugins_choose_poi_title))
        findViewById<NavigationBar>(R.id.locationNavigationBar).setRightButtonIcon(R.drawable.fin_mop_plugins_nav_search)
        findViewById<NavigationBar>(R.id.locationNavigationBar).setOnRightButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showSearchLayoutView()
            }
        })

        val itemDividerItemDecoration = DividerItemDecoration(this,
            DividerItemDecoration.VERTICAL)
        itemDividerItemDecoration.setDrawable(ContextCompat.getDrawable(this,
            R.drawable.fin_mop_plugins_divider)!!)
        findViewById<RecyclerView>(R.id.locationRv).addItemDecoration(itemDividerItemDecoration)
        findViewById<RecyclerView>(R.id.locationRv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.locationRv).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.locationRv).adapter = locationAdapter
        findViewById<RecyclerView>(R.id.locationRv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = recyclerView.layoutManager as LinearLayoutManager
                // Paging starts when the last visible row is the adapter's last row, the adapter
                // reports more, and no nearby request is running. Example: 2 header rows plus n
                // results make n+2 rows, so page 2 is asked for once position n+1 is visible.
                if (!locating && manager.findLastVisibleItemPosition() == locationAdapter.itemCount - 1
                    && locationAdapter.hasMore()) {
                    loadLocationPoi(LatLng(location!!.latitude, location!!.longitude))
                }
            }
        })
    }

    /**
     * Sets up the search view: cancel, text changes, the keyboard search key, the clear icon and
     * scroll paging.
     */
    private fun setupSearchList() {
        findViewById<TextView>(R.id.cancelTv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Also clearing the text triggers afterTextChanged, which cancels any running
                // search and empties the results.
                showLocationLayoutView()
                findViewById<EditText>(R.id.searchEdt).setText("")
            }
        })

        findViewById<EditText>(R.id.searchEdt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            // The clear icon follows emptiness, while searching follows blankness. For "  " the
            // icon shows, but the search is cancelled and the list is emptied. Each non-blank edit
            // starts a new first-page search, and searchNearPoi cancels the one before it.
            override fun afterTextChanged(et: Editable?) {
                if (et.isNullOrEmpty()) {
                    findViewById<ImageView>(R.id.clearIv).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.clearIv).visibility = View.VISIBLE
                }
                if (et.isNullOrBlank()) {
                    keyword = ""
                    poiSearcher.cancelSearch()
                    searching = false
                    searchAdapter.setData(null, false)
                } else {
                    keyword = et.toString()
                    searchNearPoi(false)
                }
            }
        })
        findViewById<EditText>(R.id.searchEdt).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, action: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search key restarts page 1 for the current keyword. Every
                // action returns true, so the default IME handling never runs for this field.
                when (action) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        searchNearPoi(false)
                    }
                    else -> return true
                }
                return true
            }
        })

        findViewById<ImageView>(R.id.clearIv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.searchEdt).setText("")

            }
        })

        val itemDividerItemDecoration = DividerItemDecoration(this,
            DividerItemDecoration.VERTICAL)
        itemDividerItemDecoration.setDrawable(ContextCompat.getDrawable(this,
            R.drawable.fin_mop_plugins_divider)!!)
        findViewById<RecyclerView>(R.id.searchRv).addItemDecoration(itemDividerItemDecoration)
        findViewById<RecyclerView>(R.id.searchRv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.searchRv).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.searchRv).adapter = searchAdapter
        findViewById<RecyclerView>(R.id.searchRv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Hides the keyboard as soon as the user starts dragging the results.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideKeyboard(this@ChoosePoiActivity)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = recyclerView.layoutManager as LinearLayoutManager
                // Same trigger for search paging, guarded by searching instead of locating.
                if (!searching && manager.findLastVisibleItemPosition() == searchAdapter.itemCount - 1
                    && searchAdapter.hasMore()) {
                    searchNearPoi(true)
                }
            }
        })
    }

    /**
     * Hides the keyboard first so it does not stay over the nearby list, then swaps the layouts
     * and shows the action bar again.
     */
    private fun showLocationLayoutView() {
        KeyboardUtils.hideKeyboard(this)
        findViewById<LinearLayout>(R.id.locationLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.searchLayout).visibility = View.GONE

        supportActionBar?.show()
    }

    /**
     * Resets the nearby list to its top and focuses the search field with the keyboard open.
     */
    private fun showSearchLayoutView() {
        findViewById<LinearLayout>(R.id.locationLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.searchLayout).visibility = View.VISIBLE

        supportActionBar?.hide()

        findViewById<RecyclerView>(R.id.locationRv).scrollToPosition(0)
        KeyboardUtils.showKeyboard(findViewById<EditText>(R.id.searchEdt))
    }

    /**
     * A page at least PAGE_SIZE long means more pages may follow; a shorter page or null ends
     * paging. A null list counts as size 0.
     */
    private fun showSearchResults(poiList: List<PoiItem>?, loadMore: Boolean) {
        val size = poiList?.size ?: 0
        if (loadMore) {
            searchAdapter.addData(poiList, size >= AbstractPoiSearcher.PAGE_SIZE)
        } else {
            searchAdapter.setData(poiList, size >= AbstractPoiSearcher.PAGE_SIZE)
            // A new keyword's results start at the top instead of at the old scroll position.
            findViewById<RecyclerView>(R.id.searchRv).scrollToPosition(0)
        }
    }

    /**
     * Builds the location client for the chosen sdk and passes the same three flags and callback
     * to every branch. Baidu uses the coordinate type from settings, upper-cased to match an enum
     * name; valueOf throws IllegalArgumentException if no CoordType has that name. Amap and the
     * default client use GCJ02.
     */
    private fun createLocationClient(callback: LocationCallback): ILocationClient {
        return when (sdk) {
            "baidu" -> {
                BaiduLocationClient(this,
                    true,
                    false,
                    false,
                    CoordType.valueOf(InitializerUtils.getCoordType( this)
                        .uppercase(
                            Locale.getDefault())),
                    callback)
            }
            "amap" -> {
                AmapLocationClient(this,
                    true,
                    false,
                    false,
                    CoordType.GCJ02,
                    callback)
            }
            else -> {
                DefaultLocationClient(this,
                    true,
                    false,
                    false,
                    CoordType.GCJ02,
                    callback)
            }
        }
    }

    /**
     * The page number goes up before the request, so the first call asks for page 1. The callback
     * is set only once, and at result time it reads pageNum to decide whether to replace or
     * append.
     */
    private fun loadLocationPoi(location: LatLng) {
        if (locating) {
            return
        }
        locating = true
        pageNum++
        if (poiSearcher.getLocationPoiCallback() == null) {
            poiSearcher.setLocationPoiCallback(object : PoiSearchCallback {
                override fun onSuccess(poiList: List<PoiItem>?, city: String?) {
                    if (isFinishing || isDestroyed) {
                        return
                    }
                    FLog.d("ChoosePoiActivity",
                        "getLocationPoi size=${poiList?.size}")

                    // Page 1 replaces the list and sets the city; any later page appends.
                    val loadMore = pageNum != 1

                    if (!loadMore) {
                        // Uses the city reported by the searcher, then the first POI's city, then
                        // an empty string.
                        this@ChoosePoiActivity.city = city ?: poiList?.firstOrNull()?.city ?: ""
                    }

                    updateLocationList(poiList, loadMore)
                    findViewById<ProgressBar>(R.id.locationPb).visibility = View.GONE
                    locating = false
                }

                override fun onFailure(err: String?) {
                    if (isFinishing || isDestroyed) {
                        return
                    }
                    FLog.d("ChoosePoiActivity",
                        "getLocationPoi failed error $err")
                    // Rolls back the increment, so the next scroll or retry asks for the same page
                    // again.
                    pageNum--
                    locationAdapter.onLoadMoreFailed()
                    findViewById<ProgressBar>(R.id.locationPb).visibility = View.GONE
                    locating = false
                }

            })
        }
        FLog.d("ChoosePoiActivity",
            "getLocationPoi location=$location, pageNum=$pageNum")
        // The callback stores no page of its own, so a result is matched to whatever pageNum holds
        // when it arrives; the locating flag keeps only one request running.
        poiSearcher.getLocationPoi(location, pageNum)
    }

    /**
     * A first page with results gets two header rows in front of it: a type 0 row and a type 1 row
     * that carries the city. n results therefore become n+2 rows. An empty first page leaves the
     * list as it was.
     */
    private fun updateLocationList(poiList: List<PoiItem>?, loadMore: Boolean) {
        val size = poiList?.size ?: 0
        if (loadMore) {
            locationAdapter.addData(poiList, size >= AbstractPoiSearcher.PAGE_SIZE)
        } else if (size > 0) {
            val list = ArrayList<PoiItem>()
            list.add(0, PoiItem(type = 0))
            list.add(1,
                PoiItem(city = city, type = 1)) // 城市
            // The size check above guarantees that poiList is non-null here.
            list.addAll(poiList!!)
            locationAdapter.setData(list, size >= AbstractPoiSearcher.PAGE_SIZE)
        }
    }

    /**
     * Returns silently when the keyword is blank or no fix has arrived yet. Each call cancels the
     * previous search and installs a new callback that captures this call's loadMore.
     */
    private fun searchNearPoi(loadMore: Boolean) {
        if (keyword.isBlank()) {
            return
        }
        val location = this.location ?: return
        poiSearcher.cancelSearch()
        // Marks that a request is running, a first page or one that appends; the scroll listener
        // checks this flag so it does not fire another page request while one is running.
        searching = true
        if (!loadMore) {
            searchPageNum = 0
        }
        // A new search goes from 0 to 1; a load-more call moves from page k to k+1.
        searchPageNum++
        poiSearcher.setSearchPoiCallback(object : PoiSearchCallback {
            override fun onSuccess(poiList: List<PoiItem>?, city: String?) {
                if (isFinishing || isDestroyed) {
                    return
                }
                FLog.d("ChoosePoiActivity",
                    "searchNearPoi size=${poiList?.size}")
                // Uses the loadMore value captured by this call to choose between appending and
                // replacing, then clears searching so scroll paging can continue.
                showSearchResults(poiList, loadMore)
                searching = false
            }

            override fun onFailure(err: String?) {
                if (isFinishing || isDestroyed) {
                    return
                }
                FLog.d("ChoosePoiActivity",
                    "searchNearPoi failed error $err")
                // Rolls back the page increment, so the next attempt asks for the same page again.
                searchPageNum--
                // A failed first page drops the earlier keyword's rows, so its retry fills an
                // empty list.
                if (!loadMore) searchAdapter.setData(null, false)
                searchAdapter.onLoadMoreFailed()
                searching = false
            }

        })
        val latLng = LatLng(location.latitude, location.longitude)
        FLog.d("ChoosePoiActivity",
            "searchNearPoi " +
                "keyword=$keyword, location=$latLng, city=$city, pageNum=$searchPageNum")
        // Searches around the last known fix with the current keyword and page number.
        poiSearcher.searchNearPoi(keyword,
            latLng,
            searchPageNum)
    }
}
