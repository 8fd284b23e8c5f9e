/*
 * Stand-in for the Tencent map SDK's marker: a mapstandin.MapState.Mark with Tencent's accessors.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

import mapstandin.MapState;

public class Marker extends MapState.Mark {
    public LatLng getPosition() {
        return new LatLng(lat, lng);
    }

    public void setPosition(LatLng position) {
        lat = position.latitude;
        lng = position.longitude;
    }

    public void setRotation(float angle) {
        rotation = angle;
    }
}
