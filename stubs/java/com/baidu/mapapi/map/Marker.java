/*
 * Stand-in for the Baidu map SDK's marker overlay.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    public LatLng getPosition() {
        return new LatLng(lat, lng);
    }

    public void setPosition(LatLng position) {
        lat = position.latitude;
        lng = position.longitude;
    }

    public void setRotate(float angle) {
        rotation = angle;
    }
}
