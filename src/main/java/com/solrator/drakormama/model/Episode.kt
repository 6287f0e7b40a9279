/*
 * Carries an episode's six strings through a Parcel: writeToParcel writes them in declaration
 * order and CREATOR reads them back in that same order, so adding or reordering a field means
 * changing both methods together.
 */
package com.solrator.drakormama.model

import android.os.Parcel
import android.os.Parcelable

data class Episode(
    val name: String,
    val stream: String,
    val stream2: String,
    val download: String,
    val sub: String,
    val fullname: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(stream)
        parcel.writeString(stream2)
        parcel.writeString(download)
        parcel.writeString(sub)
        parcel.writeString(fullname)
    }

    companion object CREATOR : Parcelable.Creator<Episode> {
        override fun createFromParcel(parcel: Parcel): Episode {
            // A null string in the parcel throws here through !!, because every field of Episode
            // is non-null.
            return Episode(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Episode?> {
            return arrayOfNulls(size)
        }
    }
}
