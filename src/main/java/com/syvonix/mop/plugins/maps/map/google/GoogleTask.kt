/*
 * Performs a MapTask's camera, projection and marker steps on a GoogleController's GoogleMap,
 * converting between the shared LatLng and Google's own point through sdk and own. Markers go out
 * as untyped objects and come back to markerAt, moveMarker and removeMarker, which cast them to
 * Google markers.
 */
package com.syvonix.mop.plugins.maps.map.google

import android.graphics.Point
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.mop.plugins.maps.map.MapTask
import com.syvonix.mop.plugins.maps.map.model.Anchor
import com.syvonix.mop.plugins.maps.map.model.LatLng
import com.google.android.gms.maps.model.LatLng as GoogleLatLng
import com.google.android.gms.maps.model.Marker as GoogleMarker

class GoogleTask(
    activity: FragmentActivity, mapId: String, controller: GoogleController, event: String, callback: ICallback
) : MapTask(activity, mapId, controller, event, callback) {
    /**
     * Reading controller.map throws UninitializedPropertyAccessException until getMapAsync has
     * delivered, so a GoogleTask may be built only after the controller has called onReady.
     */
    private val map = controller.map

    override fun camera() = map.cameraPosition.let { Camera(own(it.target), it.zoom, it.bearing, it.tilt) }

    /**
     * Jumps the camera without animation.
     */
    override fun moveCamera(target: LatLng, zoom: Float) = map.moveCamera(CameraUpdateFactory.newLatLngZoom(sdk(target), zoom))

    override fun toScreen(point: LatLng): Point = map.projection.toScreenLocation(sdk(point))

    override fun fromScreen(x: Int, y: Int) = own(map.projection.fromScreenLocation(Point(x, y)))

    /**
     * The four values from the shared paddingFor are passed in order as left, top, right and
     * bottom padding.
     */
    override fun centerAt(x: Float, y: Float) = paddingFor(x, y).let { map.setPadding(it[0], it[1], it[2], it[3]) }

    override fun addMarker(point: LatLng, iconAnchor: Anchor?): Any =
        map.addMarker(MarkerOptions().position(sdk(point)).apply { iconAnchor?.let { anchor(it.x, it.y) } })

    override fun markerAt(marker: Any) = own((marker as GoogleMarker).position)

    /**
     * A null rotate leaves the marker's rotation as it was.
     */
    override fun moveMarker(marker: Any, point: LatLng, rotate: Float?) {
        (marker as GoogleMarker).position = sdk(point)
        rotate?.let { marker.setRotation(it) }
    }

    override fun removeMarker(marker: Any) = (marker as GoogleMarker).remove()

    private fun sdk(p: LatLng) = GoogleLatLng(p.latitude, p.longitude)

    private fun own(p: GoogleLatLng) = LatLng(p.latitude, p.longitude)
}
