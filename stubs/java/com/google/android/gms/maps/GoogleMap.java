/*
 * Stand-in for Google's map object: camera, projection, markers and the padding that places the
 * camera centre, kept in mapstandin.MapState.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import mapstandin.MapState;

/**
 * Hands camera moves, padding and markers to the view's shared MapState, so this map's projection
 * and markers follow the same camera.
 */
public class GoogleMap {
    private final MapState state;

    GoogleMap(MapState state) {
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

    public void setPadding(int left, int top, int right, int bottom) {
        state.setPadding(left, top, right, bottom);
    }
}
