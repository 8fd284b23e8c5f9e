/*
 * Performs a MapTask's camera, projection and marker steps on a BaiduController's BaiduMap,
 * converting between the shared LatLng and Baidu's own point through sdk and own. Baidu keeps the
 * camera as a map status, and its rotate and overlook fill the bearing and tilt slots of Camera.
 * Markers go out as untyped objects and come back to markerAt, moveMarker and removeMarker, which
 * cast them to Baidu markers.
 */
package com.syvonix.mop.plugins.maps.map.baidu

import android.graphics.Point
import androidx.fragment.app.FragmentActivity
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.mop.plugins.maps.map.MapTask
import com.syvonix.mop.plugins.maps.map.model.Anchor
import com.syvonix.mop.plugins.maps.map.model.LatLng
import com.baidu.mapapi.model.LatLng as BaiduLatLng
import com.baidu.mapapi.map.Marker as BaiduMarker

class BaiduTask(
    activity: FragmentActivity, mapId: String, controller: BaiduController, event: String, callback: ICallback
) : MapTask(activity, mapId, controller, event, callback) {
    private val map = controller.map

    override fun camera() = map.mapStatus.let { Camera(own(it.target), it.zoom, it.rotate, it.overlook) }

    override fun moveCamera(target: LatLng, zoom: Float) = map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(sdk(target), zoom))

    override fun toScreen(point: LatLng): Point = map.projection.toScreenLocation(sdk(point))

    override fun fromScreen(x: Int, y: Int) = own(map.projection.fromScreenLocation(Point(x, y)))

    /**
     * The four values from the shared paddingFor are passed in order as left, top, right and
     * bottom padding.
     */
    override fun centerAt(x: Float, y: Float) = paddingFor(x, y).let { map.setViewPadding(it[0], it[1], it[2], it[3]) }

    override fun addMarker(point: LatLng, iconAnchor: Anchor?): Any =
        map.addOverlay(MarkerOptions().position(sdk(point)).apply { iconAnchor?.let { anchor(it.x, it.y) } }) as BaiduMarker

    override fun markerAt(marker: Any) = own((marker as BaiduMarker).position)

    /**
     * A null rotate leaves the marker's rotation as it was.
     */
    override fun moveMarker(marker: Any, point: LatLng, rotate: Float?) {
        (marker as BaiduMarker).position = sdk(point)
        rotate?.let { marker.setRotate(it) }
    }

    override fun removeMarker(marker: Any) = (marker as BaiduMarker).remove()

    private fun sdk(p: LatLng) = BaiduLatLng(p.latitude, p.longitude)

    private fun own(p: BaiduLatLng) = LatLng(p.latitude, p.longitude)
}
