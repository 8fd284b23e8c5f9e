/*
 * Stand-in for the Tencent map SDK's map object: camera, projection, markers, load and camera-idle listeners and the
 * share of the view the camera centre sits at, kept in mapstandin.MapState.
 */
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import mapstandin.MapState;

/**
 * Passes camera moves, markers, centre proportion and load and idle listeners to the view's shared
 * MapState. The change listener here has only the finish method, whereas Tencent's also has
 * onCameraChange.
 */
public class TencentMap {
    private final MapState state;

    TencentMap(MapState state) {
        this.state = state;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(new LatLng(state.latitude, state.longitude), state.zoom, state.skew, state.rotate);
    }

    public void moveCamera(CameraUpdate update) {
        state.move(update.target.latitude, update.target.longitude, update.zoom);
    }

    public Projection getProjection() {
        return new Projection(state);
    }

    public Marker addMarker(MarkerOptions options) {
        LatLng p = options.position;
        return state.add(new Marker(), p.latitude, p.longitude, options.anchorU, options.anchorV);
    }

    public void setCameraCenterProportion(float x, float y) {
        state.centerX = x;
        state.centerY = y;
    }

    public void addOnMapLoadedCallback(OnMapLoadedCallback callback) {
        state.whenLoaded(callback::onMapLoaded);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        state.setOnIdle(() -> listener.onCameraChangeFinished(getCameraPosition()));
    }

    public interface OnCameraChangeListener {
        void onCameraChangeFinished(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
