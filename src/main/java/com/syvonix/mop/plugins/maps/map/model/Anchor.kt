/*
 * Holds a two-float anchor point that can travel inside an Intent or Bundle as a Parcelable. The
 * parcel constructor reads x and then y, matching the order in which writeToParcel writes them.
 */
package com.syvonix.mop.plugins.maps.map.model

import android.os.Parcel
import android.os.Parcelable

data class Anchor(val x: Float, val y: Float) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Anchor> {
        override fun createFromParcel(parcel: Parcel): Anchor {
            return Anchor(parcel)
        }

        override fun newArray(size: Int): Array<Anchor?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(parcel.readFloat(), parcel.readFloat())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(x)
        parcel.writeFloat(y)
    }

    override fun describeContents(): Int {
        return 0
    }
}
