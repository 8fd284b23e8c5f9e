/*
 * Performs a MapTask's camera, projection and marker steps on an AmapController's AMap, converting
 * between the shared LatLng and AMap's own point at each boundary through sdk and own. addMarker
 * hands back the SDK marker as an untyped object, and markerAt, moveMarker and removeMarker cast
 * it back, so they accept only markers this class created.
 */
package com.syvonix.mop.plugins.maps.map.amap

import android.graphics.Point
import androidx.fragment.app.FragmentActivity
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.MarkerOptions
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.mop.plugins.maps.map.MapTask
import com.syvonix.mop.plugins.maps.map.model.Anchor
import com.syvonix.mop.plugins.maps.map.model.LatLng
import com.amap.api.maps.model.LatLng as AmapLatLng
import com.amap.api.maps.model.Marker as AmapMarker

class AmapTask(
    activity: FragmentActivity, mapId: String, controller: AmapController, event: String, callback: ICallback
) : MapTask(activity, mapId, controller, event, callback) {
    private val map = controller.map

    override fun camera() = map.cameraPosition.let { Camera(own(it.target), it.zoom, it.bearing, it.tilt) }

    override fun moveCamera(target: LatLng, zoom: Float) = map.moveCamera(CameraUpdateFactory.newLatLngZoom(sdk(target), zoom))

    override fun toScreen(point: LatLng): Point = map.projection.toScreenLocation(sdk(point))

    override fun fromScreen(x: Int, y: Int) = own(map.projection.fromScreenLocation(Point(x, y)))

    /**
     * x and y are fractions of the view that are turned into whole pixels: x = 0.5 on a view 1080
     * pixels wide gives 540.
     */
    override fun centerAt(x: Float, y: Float) = map.setPointToCenter((x * view.width).toInt(), (y * view.height).toInt())

    override fun addMarker(point: LatLng, iconAnchor: Anchor?): Any =
        map.addMarker(MarkerOptions().position(sdk(point)).apply { iconAnchor?.let { anchor(it.x, it.y) } })

    override fun markerAt(marker: Any) = own((marker as AmapMarker).position)

    /**
     * A null rotate leaves the marker's rotation as it was.
     */
    override fun moveMarker(marker: Any, point: LatLng, rotate: Float?) {
        (marker as AmapMarker).position = sdk(point)
        rotate?.let { marker.setRotateAngle(it) }
    }

    override fun removeMarker(marker: Any) = (marker as AmapMarker).remove()

    private fun sdk(p: LatLng) = AmapLatLng(p.latitude, p.longitude)

    private fun own(p: AmapLatLng) = LatLng(p.latitude, p.longitude)
}
