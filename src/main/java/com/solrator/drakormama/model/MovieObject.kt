/*
 * Makes a movie record Parcelable so it can be written to and rebuilt from a Parcel. writeToParcel
 * lays the fields out in a fixed order (twelve strings, two string lists, a count-prefixed run of
 * subtitles, then the view count), and createFromParcel must read them in exactly that order,
 * since a parcel carries no field names. Each Subtitle is written and read through its own
 * writeToParcel and createFromParcel.
 */
package com.solrator.drakormama.model

import android.os.Parcel
import android.os.Parcelable

data class MovieObject(
    val id: String,
    var title: String,
    var year: String,
    var sutradara: String,
    var pemeran: String,
    var tag: String,
    var image_link: String,
    var background_link: String,
    var sinopsis: String,
    var durasi: String,
    var rating: String,
    var quality: String,
    var stream_links: List<String>,
    var download_links: List<String>,
    var subtitles: List<Subtitle>,
    var views: Int,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(year)
        parcel.writeString(sutradara)
        parcel.writeString(pemeran)
        parcel.writeString(tag)
        parcel.writeString(image_link)
        parcel.writeString(background_link)
        parcel.writeString(sinopsis)
        parcel.writeString(durasi)
        parcel.writeString(rating)
        parcel.writeString(quality)
        parcel.writeStringList(stream_links)
        parcel.writeStringList(download_links)
        // The count goes first so the reader knows how many Subtitle records follow; with no
        // subtitles only a 0 is written.
        parcel.writeInt(subtitles.size)
        for (item in subtitles) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeInt(views)
    }

    companion object CREATOR : Parcelable.Creator<MovieObject> {
        override fun createFromParcel(parcel: Parcel): MovieObject {
            val id = parcel.readString()
            val title = parcel.readString()
            val year = parcel.readString()
            val sutradara = parcel.readString()
            val pemeran = parcel.readString()
            val tag = parcel.readString()
            val image_link = parcel.readString()
            val background_link = parcel.readString()
            val sinopsis = parcel.readString()
            val durasi = parcel.readString()
            val rating = parcel.readString()
            val quality = parcel.readString()
            val stream_links = parcel.createStringArrayList()
            val download_links = parcel.createStringArrayList()
            val subtitleCount = parcel.readInt()
            val subtitles = mutableListOf<Subtitle>()
            // Consumes subtitleCount records in a row, e.g. a count of 2 reads two Subtitle blocks
            // before views is read.
            for (i in 0 until subtitleCount) {
                subtitles += Subtitle.createFromParcel(parcel)
            }
            val views = parcel.readInt()

            // All values are read before this point; any null string or list fails here through
            // !!, as the constructor takes non-null fields.
            return MovieObject(
                id!!, title!!, year!!, sutradara!!,
                pemeran!!, tag!!, image_link!!,
                background_link!!, sinopsis!!, durasi!!,
                rating!!, quality!!, stream_links!!,
                download_links!!, subtitles, views
            )
        }

        override fun newArray(size: Int): Array<MovieObject?> {
            return arrayOfNulls(size)
        }
    }
}
