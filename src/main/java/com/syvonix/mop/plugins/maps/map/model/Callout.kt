/*
 * Describes a text callout's content, colours, border, padding, alignment and anchor, and moves it
 * through a Parcel. The parcel constructor must read the twelve fields in exactly the order
 * writeToParcel writes them, or values shift into the wrong properties.
 */
package com.syvonix.mop.plugins.maps.map.model

import android.os.Parcel
import android.os.Parcelable

data class Callout(
    /**
     * 文本内容
     */
    val content: String,
    /**
     * 文字颜色
     */
    val color: String? = null,
    /**
     * 文字大小
     */
    val fontSize: Float? = null,
    /**
     * 边框圆角大小
     */
    val borderRadius: Float = 0f,
    /**
     * 边框宽度
     */
    val borderWidth: Float = 0f,
    /**
     * 边框颜色
     */
    val borderColor: String? = null,
    /**
     * 背景颜色
     */
    val bgColor: String? = null,
    /**
     * 上、右、下、左四个方向补齐宽度
     */
    val padding: Float? = null,
    val display: String? = null,
    /**
     * content的文字居中方式
     */
    val textAlign: String? = null,
    val anchorX: Float = 0f,
    val anchorY: Float = 0f
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Callout> {
        override fun createFromParcel(parcel: Parcel): Callout {
            return Callout(parcel)
        }

        override fun newArray(size: Int): Array<Callout?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The readString()!! on content holds because writeToParcel writes the non-null content first.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readValue(Float::class.java.classLoader) as? Float,
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Float::class.java.classLoader) as? Float,
        parcel.readString(),
        parcel.readString(),
        parcel.readFloat(),
        parcel.readFloat()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeString(color)
        // fontSize and padding are nullable, so they go through writeValue, which lets a null
        // survive; on reading, readValue returns null or a Float, and as? Float keeps either.
        parcel.writeValue(fontSize)
        // Non-null floats use writeFloat and are read back with readFloat at the same position in
        // the sequence.
        parcel.writeFloat(borderRadius)
        parcel.writeFloat(borderWidth)
        parcel.writeString(borderColor)
        parcel.writeString(bgColor)
        parcel.writeValue(padding)
        parcel.writeString(display)
        parcel.writeString(textAlign)
        parcel.writeFloat(anchorX)
        parcel.writeFloat(anchorY)
    }

    override fun describeContents(): Int {
        return 0
    }
}
