/*
 * Holds one series record, its episode and subtitle lists and a view count, and makes it
 * Parcelable for Android Parcels. writeToParcel writes the strings, then each list as a count
 * followed by its items, then views. CREATOR reads everything back in that same order, so the two
 * methods must change together. episodeCount derives a number from the last episode's name.
 */
package com.solrator.drakormama.model

import android.os.Parcel
import android.os.Parcelable

data class SeriesObject(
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
    var episodes: List<Episode>,
    var subtitles: List<Subtitle>,
    var views: Int,
) : Parcelable {
    // Reads the episode number from the last episode's name, falling back to the list size
    val episodeCount: Int
        get() {
            // An empty list returns 0 here, since last() would throw on it.
            if (episodes.isEmpty()) return 0
            val lastName = episodes.last().name
            // Only the piece after the first dash is parsed, so "Part 3-7" gives 7, while
            // "1-final" falls back to episodes.size.
            return if (lastName.contains("-")) {
                val split = lastName.split("-")
                split[1].trim().toIntOrNull() ?: episodes.size
            } else if (lastName.contains("Episode")) {
                val split = lastName.split("Episode")
                split[1].trim().toIntOrNull() ?: episodes.size
            } else if (lastName.contains("E")) {
                // For "S1E08" the piece after the E is "08", which parses to 8.
                val split = lastName.split("E")
                split[1].trim().toIntOrNull() ?: episodes.size
            } else {
                episodes.size
            }
        }

    override fun describeContents() = 0

    /**
     * This field order is the parcel layout; each list's size is written first so the reader knows
     * how many items follow.
     */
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
        parcel.writeInt(episodes.size)
        for (item in episodes) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeInt(subtitles.size)
        for (item in subtitles) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeInt(views)
    }

    companion object CREATOR : Parcelable.Creator<SeriesObject> {
        /**
         * A null string read for any field makes its !! throw NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): SeriesObject {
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
            val episodeCount = parcel.readInt()
            val episodes = mutableListOf<Episode>()
            // Runs exactly as many times as the size written before the items.
            for (i in 0 until episodeCount) {
                episodes += Episode.createFromParcel(parcel)
            }
            val subtitleCount = parcel.readInt()
            val subtitles = mutableListOf<Subtitle>()
            for (i in 0 until subtitleCount) {
                subtitles += Subtitle.createFromParcel(parcel)
            }
            val views = parcel.readInt()

            return SeriesObject(
                id!!, title!!, year!!, sutradara!!,
                pemeran!!, tag!!, image_link!!,
                background_link!!, sinopsis!!, durasi!!,
                rating!!, episodes, subtitles, views
            )
        }

        override fun newArray(size: Int): Array<SeriesObject?> {
            return arrayOfNulls(size)
        }
    }
}
