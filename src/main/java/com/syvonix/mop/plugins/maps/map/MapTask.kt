/*
 * Implements each MapController call once, on top of abstract hooks that each SDK's subclass
 * supplies for the camera, screen projection and markers. Calls read the camera afresh through
 * camera() and keep added markers in the MapInstance's markers list. Each request Marker is paired
 * there with the object addMarker returned, so later calls can find markers by id.
 */
package com.syvonix.mop.plugins.maps.map

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.api.apiFail
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.mop.plugins.maps.map.model.Anchor
import com.syvonix.mop.plugins.maps.map.model.LatLng
import com.syvonix.mop.plugins.maps.map.model.Marker
import org.json.JSONObject
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min

/**
 * One invokeMapTask call on a map. The calls are the same on every kind; each kind's task says how
 * its SDK moves the camera, projects points and keeps markers. Failures name the outer [event].
 */
abstract class MapTask(
    protected val activity: FragmentActivity,
    mapId: String,
    private val map: MapInstance,
    protected val event: String,
    protected val callback: ICallback
) : MapController {

    protected class Camera(val target: LatLng, val zoom: Float, val rotate: Float, val skew: Float)

    /**
     * The camera is read anew on each call, so a value taken before moveCamera is stale after it;
     * includePoints reads it again after zooming.
     */
    protected abstract fun camera(): Camera

    protected abstract fun moveCamera(target: LatLng, zoom: Float)

    protected abstract fun toScreen(point: LatLng): Point

    protected abstract fun fromScreen(x: Int, y: Int): LatLng

    /** Shares of the view's width and height where the camera centre sits. */
    protected abstract fun centerAt(x: Float, y: Float)

    /**
     * Returns the SDK's own marker object, which is stored as is and later handed back to
     * markerAt, moveMarker and removeMarker.
     */
    protected abstract fun addMarker(point: LatLng, iconAnchor: Anchor?): Any

    protected abstract fun markerAt(marker: Any): LatLng

    /** A null rotation keeps the marker's. */
    protected abstract fun moveMarker(marker: Any, point: LatLng, rotate: Float?)

    protected abstract fun removeMarker(marker: Any)

    protected val view get() = map.view

    /** View padding (left, top, right, bottom) that puts the centre at these shares of the view. */
    protected fun paddingFor(x: Float, y: Float): IntArray {
        // The padding order is left, top, right, bottom, unlike the top, right, bottom, left order
        // of includePoints. For example, x 0.75 on a 400-pixel view gives dx 200, and 200 pixels
        // of left padding put the visible middle at 300. Likewise, y 0.25 on an 800-pixel view
        // gives a bottom padding of 400.
        val dx = ((2 * x - 1) * view.width).toInt()
        val dy = ((2 * y - 1) * view.height).toInt()
        return intArrayOf(max(dx, 0), max(dy, 0), max(-dx, 0), max(-dy, 0))
    }

    override fun includePoints(points: List<LatLng>, padding: Array<Int>?, callback: ICallback) {
        if (points.isNotEmpty()) {
            // A padding array with fewer than four entries throws here.
            val (top, right, bottom, left) = padding ?: arrayOf(0, 0, 0, 0)
            val width = view.width - left - right
            val height = view.height - top - bottom
            var screen = points.map { toScreen(it) }
            // The scale is how many times the points' pixel span fits into the padded area on the
            // tighter axis; a 250 by 100 span in a 1000 by 600 area gives min(4, 6) = 4.
            val scale = min(
                width.toDouble() / (screen.maxOf { it.x } - screen.minOf { it.x }),
                height.toDouble() / (screen.maxOf { it.y } - screen.minOf { it.y })
            )
            // Each zoom level doubles pixel distances, so a scale of 4 adds log2(4) = 2 levels.
            moveCamera(camera().target, camera().zoom + log2(scale).toFloat())
            // After the zoom, shift the camera so the points' middle lands in the padded middle.
            screen = points.map { toScreen(it) }
            val center = toScreen(camera().target)
            // x and y measure how far the points' pixel middle lies from the padded middle. With
            // left 40 and width 1000 the padded middle is at 540, so points centred at 600 give x
            // = 60.
            val x = (screen.maxOf { it.x } + screen.minOf { it.x }) / 2 - (left + width / 2)
            val y = (screen.maxOf { it.y } + screen.minOf { it.y }) / 2 - (top + height / 2)
            // The point under the target's pixel, moved by that offset, becomes the new target;
            // this brings the points' middle to the padded middle at the same zoom.
            moveCamera(fromScreen(center.x + x, center.y + y), camera().zoom)
        }
        callback.onSuccess(null)
    }

    override fun toScreenLocation(callback: ICallback) {
        // This is the camera target's pixel, which differs from the view's middle after centerAt.
        val point = toScreen(camera().target)
        callback.onSuccess(JSONObject().put("x", point.x).put("y", point.y))
    }

    override fun fromScreenLocation(callback: ICallback) {
        callback.onSuccess(json(fromScreen(view.width / 2, view.height / 2)))
    }

    override fun translateMarker(
        markerId: Long?, destination: LatLng, autoRotate: Boolean, rotate: Double,
        moveWithRotate: Boolean, duration: Int, callback: ICallback
    ) {
        // For an unknown id this call's own callback gets no answer; findMarker has already failed
        // the task's callback.
        val marker = findMarker(markerId) ?: return
        val from = markerAt(marker)
        // With autoRotate, the given rotate is ignored and the marker faces from its current
        // position towards the destination.
        moveMarker(marker, destination, if (autoRotate) bearing(from, destination) else rotate.toFloat())
        callback.onSuccess(null)
    }

    override fun moveToLocation(longitude: Double?, latitude: Double?, callback: ICallback) {
        val camera = camera()
        // If only a latitude is given, the current longitude is kept; the zoom never changes.
        moveCamera(LatLng(latitude ?: camera.target.latitude, longitude ?: camera.target.longitude), camera.zoom)
        callback.onSuccess(null)
    }

    override fun setCenterOffset(offset: Array<Double>, callback: ICallback) {
        centerAt(offset[0].toFloat(), offset[1].toFloat())
        callback.onSuccess(null)
    }

    override fun getScale(callback: ICallback) {
        callback.onSuccess(JSONObject().put("scale", camera().zoom.toDouble()))
    }

    override fun getRegion(callback: ICallback) {
        // All four corners are projected because rotation or tilt can put any of them furthest
        // out; their extremes form the returned box.
        val corners = listOf(
            fromScreen(0, 0), fromScreen(view.width, 0), fromScreen(0, view.height), fromScreen(view.width, view.height)
        )
        callback.onSuccess(
            JSONObject()
                .put("southwest", json(LatLng(corners.minOf { it.latitude }, corners.minOf { it.longitude })))
                .put("northeast", json(LatLng(corners.maxOf { it.latitude }, corners.maxOf { it.longitude })))
        )
    }

    override fun getRotate(callback: ICallback) {
        callback.onSuccess(JSONObject().put("rotate", camera().rotate.toDouble()))
    }

    override fun getSkew(callback: ICallback) {
        callback.onSuccess(JSONObject().put("skew", camera().skew.toDouble()))
    }

    override fun setMarkerIcon(iconPath: String, callback: ICallback) {
        if (iconPath.isNotEmpty()) {
            map.centerMarkerIcon = iconPath
        }
        callback.onSuccess(json(camera().target))
    }

    override fun setLocMarkerIcon(host: Host, iconPath: String, callback: ICallback) {
        map.locMarkerIcon = iconPath
        callback.onSuccess(null)
    }

    override fun addMarkers(markers: List<Marker>, clear: Boolean, callback: ICallback) {
        if (clear) {
            map.markers.forEach { removeMarker(it.second) }
            map.markers.clear()
        }
        for (marker in markers) {
            // A kept marker with the same id is replaced, while markers without an id are always
            // added anew.
            marker.id?.let { drop(it) }
            val added = addMarker(LatLng(marker.latitude, marker.longitude), marker.anchor)
            moveMarker(added, LatLng(marker.latitude, marker.longitude), marker.rotate)
            map.markers.add(marker to added)
        }
        callback.onSuccess(null)
    }

    override fun removeMarkers(markerIds: Array<Long?>, callback: ICallback) {
        markerIds.forEach { id -> id?.let { drop(it) } }
        callback.onSuccess(null)
    }

    override fun initMarkerCluster(enableDefaultStyle: Boolean, zoomOnClick: Boolean, gridSize: Int, callback: ICallback) {
        map.markerCluster = MapInstance.MarkerCluster(enableDefaultStyle, zoomOnClick, gridSize)
        callback.onSuccess(null)
    }

    override fun moveAlong(markerId: Long?, path: List<LatLng>, autoRotate: Boolean, duration: Int, callback: ICallback) {
        val marker = findMarker(markerId) ?: return
        var from = markerAt(marker)
        for (point in path) {
            // Each bearing runs from the previous point, starting at the marker's position.
            // Without autoRotate the rotation stays as it is, and an empty path still succeeds.
            moveMarker(marker, point, if (autoRotate) bearing(from, point) else null)
            from = point
        }
        callback.onSuccess(null)
    }

    override fun openMapApp(longitude: Double, latitude: Double, destination: String, callback: ICallback) {
        // For example, latitude 39.9, longitude 116.4 and destination "Main St" give
        // geo:39.9,116.4?q=39.9,116.4(Main%20St).
        val uri = Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude(${Uri.encode(destination)})")
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            callback.onSuccess(null)
        } catch (e: ActivityNotFoundException) {
            callback.onFail(apiFail(event, "no map app"))
        }
    }

    private fun findMarker(markerId: Long?): Any? {
        // A null markerId matches nothing, so it fails like an unknown id.
        val marker = map.markers.firstOrNull { markerId != null && it.first.id == markerId }?.second
        if (marker == null) {
            // The failure goes to the callback the task was built with.
            callback.onFail(apiFail(event, "markerId $markerId does not exist"))
        }
        return marker
    }

    private fun drop(markerId: Long) {
        // Every pair with that id is dropped, and the predicate removes each one's SDK marker from
        // the map as a side effect.
        map.markers.removeAll { (marker, added) -> (marker.id == markerId).also { if (it) removeMarker(added) } }
    }

    /** Degrees clockwise from north. */
    private fun bearing(from: LatLng, to: LatLng) = Math.toDegrees(
        atan2((to.longitude - from.longitude) * cos(Math.toRadians(from.latitude)), to.latitude - from.latitude)
    ).toFloat()

    private fun json(point: LatLng) = JSONObject().put("latitude", point.latitude).put("longitude", point.longitude)
}
