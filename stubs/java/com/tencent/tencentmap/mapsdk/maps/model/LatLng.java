/*
 * Stand-in for the Tencent map SDK's point: latitude, longitude and altitude, settable; the
 * constructors set the latitude through setLatitude so that subclasses see it.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

import android.location.Location;
import android.os.Parcel;

public class LatLng {
    public double latitude;
    public double longitude;
    public double altitude;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this(latitude, longitude, 0);
    }

    public LatLng(double latitude, double longitude, double altitude) {
        setLatitude(latitude);
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public LatLng(Location location) {
        this(location.getLatitude(), location.getLongitude(), location.getAltitude());
    }

    public LatLng(LatLng src) {
        this(src.latitude, src.longitude, src.altitude);
    }

    public LatLng(Parcel in) {
        this(in.readDouble(), in.readDouble(), in.readDouble());
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
