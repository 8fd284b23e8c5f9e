/*
 * Carries a chosen place and its zoom across Android components as a Parcelable, written and read
 * field by field.
 */
package com.syvonix.mop.plugins.maps.location.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A place on the map and the map scale (zoom) to show it at.
 */
data class LocationInfo(
    val latitude: Double,
    val longitude: Double,
    val scale: Float = 16f,
    val locationName: String = "",
    val locationAddress: String = ""
) : Parcelable {

    /**
     * The order here must match the reads in createFromParcel: latitude, longitude, scale, name,
     * address.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeFloat(scale)
        dest.writeString(locationName)
        dest.writeString(locationAddress)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LocationInfo> {
        /**
         * The !! holds for parcels written by writeToParcel, since both names are non-null
         * Strings.
         */
        override fun createFromParcel(source: Parcel) = LocationInfo(
            source.readDouble(), source.readDouble(), source.readFloat(), source.readString()!!, source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<LocationInfo>(size)
    }
}
