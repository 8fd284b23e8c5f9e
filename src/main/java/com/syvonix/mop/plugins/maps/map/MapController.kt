package com.syvonix.mop.plugins.maps.map

import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.mop.plugins.maps.map.model.LatLng
import com.syvonix.mop.plugins.maps.map.model.Marker

/**
 * What invokeMapTask can do on a map; each call answers through its callback.
 */
interface MapController {
    /** Fits the points into the view less [padding] (top, right, bottom, left, in pixels). */
    fun includePoints(points: List<LatLng>, padding: Array<Int>?, callback: ICallback)

    /** Answers where the camera centre is on the view ({x, y} in pixels). */
    fun toScreenLocation(callback: ICallback)

    /** Answers the point under the middle of the view ({latitude, longitude}). */
    fun fromScreenLocation(callback: ICallback)

    /**
     * Moves the marker to destination, facing along the way there when autoRotate, otherwise at
     * rotate degrees.
     */
    fun translateMarker(
        markerId: Long?, destination: LatLng, autoRotate: Boolean, rotate: Double,
        moveWithRotate: Boolean, duration: Int, callback: ICallback
    )

    /** A null coordinate keeps the camera's. */
    fun moveToLocation(longitude: Double?, latitude: Double?, callback: ICallback)

    /** Puts the camera centre at these shares of the view's width and height. */
    fun setCenterOffset(offset: Array<Double>, callback: ICallback)

    /**
     * Answers {scale}, the camera's zoom.
     */
    fun getScale(callback: ICallback)

    /**
     * Answers {southwest, northeast}, the box around the view's four corners.
     */
    fun getRegion(callback: ICallback)

    /**
     * Answers {rotate}, the camera's rotation.
     */
    fun getRotate(callback: ICallback)

    /**
     * Answers {skew}, the camera's tilt.
     */
    fun getSkew(callback: ICallback)

    /** Sets the icon of the centre marker and answers the centre ({latitude, longitude}). */
    fun setMarkerIcon(iconPath: String, callback: ICallback)

    /**
     * Keeps iconPath as the location marker's icon.
     */
    fun setLocMarkerIcon(host: Host, iconPath: String, callback: ICallback)

    /**
     * With clear, all earlier markers go first. A marker whose id is already on the map replaces
     * that one.
     */
    fun addMarkers(markers: List<Marker>, clear: Boolean, callback: ICallback)

    /**
     * Null ids are skipped.
     */
    fun removeMarkers(markerIds: Array<Long?>, callback: ICallback)

    /**
     * Keeps the cluster settings on the map.
     */
    fun initMarkerCluster(enableDefaultStyle: Boolean, zoomOnClick: Boolean, gridSize: Int, callback: ICallback)

    /**
     * Walks the marker through path in order; fails when markerId is unknown.
     */
    fun moveAlong(markerId: Long?, path: List<LatLng>, autoRotate: Boolean, duration: Int, callback: ICallback)

    /**
     * Opens a geo: view of the point labelled destination; fails when no app takes it.
     */
    fun openMapApp(longitude: Double, latitude: Double, destination: String, callback: ICallback)
}
