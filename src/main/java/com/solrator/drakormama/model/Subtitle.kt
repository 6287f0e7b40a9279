/*
 * Holds a subtitle's name, link and integer image value, and writes them to a Parcel as two
 * strings and then an int. createFromParcel reads them back in that same order, which lets
 * SeriesObject nest subtitles inside its own parcel.
 */
package com.solrator.drakormama.model

import android.os.Parcel
import android.os.Parcelable

data class Subtitle(
    val name: String,
    val link: String,
    val image: Int
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(link)
        parcel.writeInt(image)
    }

    companion object CREATOR : Parcelable.Creator<Subtitle> {
        override fun createFromParcel(parcel: Parcel): Subtitle {
            return Subtitle(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Subtitle?> {
            return arrayOfNulls(size)
        }
    }
}
