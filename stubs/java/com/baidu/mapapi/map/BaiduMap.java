/*
 * Stand-in for the Baidu map SDK's map object: map status, projection, overlays (markers), load
 * and status-idle callbacks and the view padding that places the centre, kept in mapstandin.MapState.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import mapstandin.MapState;

/**
 * Passes status changes, padding, overlays and load and idle callbacks to the view's shared
 * MapState. Unlike Baidu's SDK, addOverlay casts every option to MarkerOptions, so any other
 * overlay kind throws.
 */
public class BaiduMap {
    private final MapState state;

    BaiduMap(MapState state) {
        this.state = state;
    }

    public MapStatus getMapStatus() {
        return new MapStatus(new LatLng(state.latitude, state.longitude), state.zoom, state.rotate, state.skew);
    }

    public void setMapStatus(MapStatusUpdate update) {
        state.move(update.target.latitude, update.target.longitude, update.zoom);
    }

    public Projection getProjection() {
        return new Projection(state);
    }

    public Overlay addOverlay(OverlayOptions options) {
        MarkerOptions m = (MarkerOptions) options;
        return state.add(new Marker(), m.position.latitude, m.position.longitude, m.anchorU, m.anchorV);
    }

    public void setViewPadding(int left, int top, int right, int bottom) {
        state.setPadding(left, top, right, bottom);
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        state.whenLoaded(callback::onMapLoaded);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        state.setOnIdle(() -> listener.onMapStatusChangeFinish(getMapStatus()));
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
