/*
 * Stand-in for the Google map SDK's projection between points and the map view's pixels.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

import mapstandin.MapState;

public class Projection {
    private final MapState state;

    Projection(MapState state) {
        this.state = state;
    }

    public Point toScreenLocation(LatLng point) {
        return state.toScreen(point.latitude, point.longitude);
    }

    public LatLng fromScreenLocation(Point point) {
        double[] p = state.fromScreen(point.x, point.y);
        return new LatLng(p[0], p[1]);
    }
}
