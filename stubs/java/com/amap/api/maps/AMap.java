/*
 * Stand-in for the AMap SDK's map object: camera, projection, markers, load and camera-idle listeners and the
 * screen point the camera centre sits at, kept in mapstandin.MapState.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import mapstandin.MapState;

public class AMap {
    private final MapState state;

    AMap(MapState state) {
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

    public void setPointToCenter(int x, int y) {
        state.centerX = (float) x / state.width();
        state.centerY = (float) y / state.height();
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        state.whenLoaded(listener::onMapLoaded);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        state.setOnIdle(() -> listener.onCameraChangeFinish(getCameraPosition()));
    }

    /**
     * Only onCameraChangeFinish is declared here, whereas AMap's listener also has onCameraChange,
     * called while the camera moves.
     */
    public interface OnCameraChangeListener {
        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }
}
