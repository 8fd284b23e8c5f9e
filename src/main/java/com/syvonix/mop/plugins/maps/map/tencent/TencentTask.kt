/*
 * Performs a MapTask's camera, projection and marker steps on a TencentController's TencentMap,
 * turning the shared LatLng into the SDK's point on the way in and back again on the way out.
 * Markers go out as untyped objects and come back to markerAt, moveMarker and removeMarker, which
 * cast them to Tencent markers. Tencent's camera already speaks in target, zoom, bearing and tilt,
 * so Camera takes them as they come.
 */
package com.syvonix.mop.plugins.maps.map.tencent

import android.graphics.Point
import androidx.fragment.app.FragmentActivity
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.mop.plugins.maps.map.MapTask
import com.syvonix.mop.plugins.maps.map.model.Anchor
import com.syvonix.mop.plugins.maps.map.model.LatLng
import com.syvonix.mop.plugins.maps.map.model.TencentLatLng
import com.tencent.tencentmap.mapsdk.maps.model.LatLng as TencentMapLatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker as TencentMarker

class TencentTask(
    activity: FragmentActivity, mapId: String, controller: TencentController, event: String, callback: ICallback
) : MapTask(activity, mapId, controller, event, callback) {
    private val map = controller.map

    override fun camera() = map.cameraPosition.let { Camera(own(it.target), it.zoom, it.bearing, it.tilt) }

    override fun moveCamera(target: LatLng, zoom: Float) = map.moveCamera(CameraUpdateFactory.newLatLngZoom(sdk(target), zoom))

    override fun toScreen(point: LatLng): Point = map.projection.toScreenLocation(sdk(point))

    override fun fromScreen(x: Int, y: Int) = own(map.projection.fromScreenLocation(Point(x, y)))

    /**
     * The fractions go to the SDK unchanged, whereas AMap turns them into pixels and Baidu and
     * Google into padding.
     */
    override fun centerAt(x: Float, y: Float) = map.setCameraCenterProportion(x, y)

    override fun addMarker(point: LatLng, iconAnchor: Anchor?): Any =
        map.addMarker(MarkerOptions().position(sdk(point)).apply { iconAnchor?.let { anchor(it.x, it.y) } })

    override fun markerAt(marker: Any) = own((marker as TencentMarker).position)

    /**
     * A null rotate leaves the marker's rotation as it was.
     */
    override fun moveMarker(marker: Any, point: LatLng, rotate: Float?) {
        (marker as TencentMarker).position = sdk(point)
        rotate?.let { marker.setRotation(it) }
    }

    override fun removeMarker(marker: Any) = (marker as TencentMarker).remove()

    private fun sdk(p: LatLng) = TencentLatLng(p.latitude, p.longitude)

    /**
     * Converts a point the SDK returns, from the camera, the projection or a marker, back into the
     * shared LatLng.
     */
    private fun own(p: TencentMapLatLng) = LatLng(p.latitude, p.longitude)
}
