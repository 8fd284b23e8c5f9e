/*
 * Stand-in for the AMap SDK's marker: a mapstandin.MapState.Mark with AMap's accessors.
 */
package com.amap.api.maps.model;

import mapstandin.MapState;

public class Marker extends MapState.Mark {
    public LatLng getPosition() {
        return new LatLng(lat, lng);
    }

    public void setPosition(LatLng position) {
        lat = position.latitude;
        lng = position.longitude;
    }

    public void setRotateAngle(float angle) {
        rotation = angle;
    }
}
