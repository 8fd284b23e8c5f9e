/*
 * Stand-in for the AMap SDK's marker options: position and anchor.
 */
package com.amap.api.maps.model;

public class MarkerOptions {
    public LatLng position;
    public float anchorU = 0.5f, anchorV = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
