/*
 * Carries one place-list row across Android components as a Parcelable; the searchers build it
 * with the default type 2.
 */
package com.syvonix.mop.plugins.maps.location.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A row of the place list: type 0 is "no location", type 1 the city only, type 2 a place.
 */
data class PoiItem(
    val name: String = "",
    val address: String = "",
    val city: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val type: Int = 2
) : Parcelable {

    /**
     * The field order here must match createFromParcel: three strings, two doubles, then the type.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(address)
        dest.writeString(city)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeInt(type)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PoiItem> {
        /**
         * The !! reads hold for parcels written above, since name, address and city are non-null.
         */
        override fun createFromParcel(source: Parcel) = PoiItem(
            source.readString()!!, source.readString()!!, source.readString()!!, source.readDouble(), source.readDouble(), source.readInt())

        override fun newArray(size: Int) = arrayOfNulls<PoiItem>(size)
    }
}
