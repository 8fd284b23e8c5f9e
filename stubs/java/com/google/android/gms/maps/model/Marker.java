/*
 * Stand-in for the Google map SDK's marker: a mapstandin.MapState.Mark with Google's accessors.
 */
package com.google.android.gms.maps.model;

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
