/*
 * Turns backend JSON arrays into app model objects and builds the request URLs for that backend. A
 * subclass implements request and observe. Each scrap method takes an already parsed JsonArray and
 * builds one model per element. By default it then hands the whole list to a ScrapperListener
 * under a RESULT_ code before returning it. All link builders share one base URL, read from a
 * system property on every call.
 */
package com.solrator.drakormama.scrapper

import com.google.gson.JsonArray
import com.solrator.drakormama.R
import com.solrator.drakormama.model.CategoryObject
import com.solrator.drakormama.model.CommentObject
import com.solrator.drakormama.model.Episode
import com.solrator.drakormama.model.IklanObject
import com.solrator.drakormama.model.MovieObject
import com.solrator.drakormama.model.SeriesObject
import com.solrator.drakormama.model.Subtitle
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

abstract class Scrapper {

    companion object {
        /**
         * This is a getter rather than a stored value, so a change to the system property applies
         * to the next link built. Without the property, the fixed default host is used.
         */
        private val BASE_URL get() = System.getProperty("drakormama.backend", "https://backend.example")

        /**
         * These codes are the first argument of ScrapperListener.onResult, so a listener can tell
         * which kind of list it got. The scrap methods send movie, series, comment, category or
         * iklan.
         */
        const val RESULT_MOVIE = "movie"
        const val RESULT_SERIES = "series"
        const val RESULT_COMMENT = "comment"
        const val RESULT_CATEGORY = "category"
        const val RESULT_IKLAN = "iklan"
        const val RESULT_TASK = "task"
        const val RESULT_ERROR = "error"
        const val RESULT_MIXED = "mixed"
    }

    /**
     * Page, id and query values go into the URL exactly as passed. Only the comment text in
     * doMovieComment and doSeriesComment goes through URLEncoder.
     */
    fun getMovieLink(page: String) = "$BASE_URL/api/AdminAPI?method=get_movies&page=$page&per_page=27"
    fun getSeriesLink(page: String) = "$BASE_URL/api/AdminAPI?method=get_series&page=$page&per_page=27"
    fun getSearchLink(query: String, page: String) = "$BASE_URL/api/AdminAPI?method=search&query=$query&page=$page&per_page=12"
    fun getRelateLink(query: String) = "$BASE_URL/api/AdminAPI?method=relate&query=$query"
    fun watchMovie(id: String) = "$BASE_URL/api/AdminAPI?method=watch_movie&id=$id"
    fun watchSeries(id: String) = "$BASE_URL/api/AdminAPI?method=watch_series&id=$id"
    fun getIklan() = "$BASE_URL/api/AdminAPI?method=get_iklan"
    fun getCategory() = "$BASE_URL/api/AdminAPI?method=get_category"
    fun getMoviesComment(id: String) = "$BASE_URL/api/AdminAPI?method=get_movies_comment&id=$id"
    fun getSeriesComment(id: String) = "$BASE_URL/api/AdminAPI?method=get_series_comment&id=$id"
    @Throws(UnsupportedEncodingException::class)
    fun doMovieComment(id: String, email: String, comment: String)= "$BASE_URL/api/AdminAPI?comment=movie&movie_id=$id&email=$email&msg=${URLEncoder.encode(comment, "UTF-8")}"
    @Throws(UnsupportedEncodingException::class)
    fun doSeriesComment(id: String, email: String, comment: String)= "$BASE_URL/api/AdminAPI?comment=series&series_id=$id&email=$email&msg=${URLEncoder.encode(comment, "UTF-8")}"
    /**
     * The email itself is the value of the register parameter, and all three values are inserted
     * unencoded.
     */
    fun doRegister(email: String, name: String, picture: String) = "$BASE_URL/api/AdminAPI?register=$email&name=$name&picture=$picture"

    /**
     * Returning the Scrapper lets a caller chain request(...) with observe(listener) on the same
     * instance.
     */
    abstract fun request(argument: String): Scrapper
    abstract fun observe(listener: ScrapperListener)

    /**
     * Elements map to MovieObjects in array order. An empty array gives an empty list, and with
     * send true the listener still gets RESULT_MOVIE. With send false the list is only returned,
     * so the caller does the notifying.
     */
    fun scrapMovie(obj: JsonArray, listener: ScrapperListener, send: Boolean = true): ArrayList<Any> {
        val result = ArrayList<Any>()
        for(element in obj) {
            val fdb = element.asJsonObject
            // JsonObject.get returns null for a missing key, so asString throws here. That aborts
            // the whole array, not just this element.
            val id = fdb["id"].asString
            val title = fdb["title"].asString
            val year = fdb["year"].asString
            val sutradara = fdb["sutradara"].asString
            val pemeran = fdb["pemeran"].asString
            val tag = fdb["tag"].asString
            val image_link = fdb["image_link"].asString
            val background_link = fdb["background_link"].asString
            val sinopsis = fdb["sinopsis"].asString
            val durasi = fdb["durasi"].asString
            val rating = fdb["rating"].asString
            val quality = fdb["quality"].asString
            // Links are one per line, and empty lines are dropped, so "a\n\nb\n" gives the two
            // links a and b.
            val stream_links = fdb["stream_links"].asString.split(Regex("\\n")).filter { it.isNotEmpty() }
            val download_links = fdb["download_links"].asString.split(Regex("\\n")).filter { it.isNotEmpty() }
            val views = fdb["views"].asInt
            // Entries are "code<>link", separated by '|'; entries without a link are skipped
            val subtitles = arrayListOf<Subtitle>().apply {
                fdb["subtitle_links"].asString.split(Regex("\\|")).forEach {
                    val name = it.split("<>").first()
                    val link = it.split("<>").getOrNull(1)?:""
                    if (link.isNotEmpty()) {
                        // Only ID, US and GT get a flag drawable. Any other code keeps its name
                        // and link with image 0, which is not a valid resource id. For
                        // "ID<>x.srt|FR<>", one Subtitle for ID results, and FR is dropped because
                        // it has no link.
                        val image = when(name) {
                            "ID" -> R.drawable.ic_id
                            "US" -> R.drawable.ic_us
                            "GT" -> R.drawable.ic_gt
                            else -> 0
                        }
                        this.add(Subtitle(name, link, image))
                    }
                }
            }
            val model = MovieObject(
                id,
                title,
                year,
                sutradara,
                pemeran,
                tag,
                image_link,
                background_link,
                sinopsis,
                durasi,
                rating,
                quality,
                stream_links,
                download_links,
                subtitles,
                views
            )
            result.add(model)
        }
        if (send) listener.onResult(RESULT_MOVIE, result)
        return result
    }

    /**
     * This uses the same per-element mapping and send rule as scrapMovie, with an episode list in
     * place of quality, stream links and download links.
     */
    fun scrapSeries(obj: JsonArray, listener: ScrapperListener, send: Boolean = true): ArrayList<Any> {
        val result = ArrayList<Any>()
        for(element in obj) {
            val fdb = element.asJsonObject
            val id = fdb["id"].asString
            val title = fdb["title"].asString
            val year = fdb["year"].asString
            val sutradara = fdb["sutradara"].asString
            val pemeran = fdb["pemeran"].asString
            val tag = fdb["tag"].asString
            val image_link = fdb["image_link"].asString
            val background_link = fdb["background_link"].asString
            val sinopsis = fdb["sinopsis"].asString
            val durasi = fdb["durasi"].asString
            val rating = fdb["rating"].asString
            // Episodes are separated by "<#>", each as "name<>stream<>stream2<>download<>subtitle"
            val episodes = arrayListOf<Episode>().apply {
                // Every episode needs all five "<>" fields, because fewer makes the index access
                // throw. An empty episodes string splits into one empty entry, which also throws.
                fdb["episodes"].asString.split("<#>").forEach {
                    val name = it.split("<>")[0]
                    val stream = it.split("<>")[1]
                    val stream2 = it.split("<>")[2]
                    val download = it.split("<>")[3]
                    val subtitle = it.split("<>")[4]
                    // For name E01 and title Foo, this gives "[E01] Foo".
                    val episode_title = "[$name] $title"
                    this.add(Episode(name, stream, stream2, download, subtitle, episode_title))
                }
            }
            // This is parsed exactly as in scrapMovie.
            val subtitles = arrayListOf<Subtitle>().apply {
                fdb["subtitle_links"].asString.split(Regex("\\|")).forEach {
                    val name = it.split("<>").first()
                    val link = it.split("<>").getOrNull(1)?:""
                    if (link.isNotEmpty()) {
                        val image = when(name) {
                            "ID" -> R.drawable.ic_id
                            "US" -> R.drawable.ic_us
                            "GT" -> R.drawable.ic_gt
                            else -> 0
                        }
                        this.add(Subtitle(name, link, image))
                    }
                }
            }
            val views = fdb["views"].asInt
            val model = SeriesObject(
                id,
                title,
                year,
                sutradara,
                pemeran,
                tag,
                image_link,
                background_link,
                sinopsis,
                durasi,
                rating,
                episodes,
                subtitles,
                views
            )
            result.add(model)
        }
        if (send) listener.onResult(RESULT_SERIES, result)
        return result
    }

    /**
     * Iklan and category rows share the id/value shape and differ only in model type and result
     * code.
     */
    fun scrapIklan(obj: JsonArray, listener: ScrapperListener, send: Boolean = true): ArrayList<Any> {
        val result = ArrayList<Any>()
        for(element in obj) {
            val fdb = element.asJsonObject
            val id = fdb["id"].asString
            val value = fdb["value"].asString
            val model = IklanObject(id, value)
            result.add(model)
        }
        if (send) listener.onResult(RESULT_IKLAN, result)
        return result
    }

    fun scrapCategory(obj: JsonArray, listener: ScrapperListener, send: Boolean = true): ArrayList<Any> {
        val result = ArrayList<Any>()
        for(element in obj) {
            val fdb = element.asJsonObject
            val id = fdb["id"].asString
            val value = fdb["value"].asString
            val model = CategoryObject(id, value)
            result.add(model)
        }
        if (send) listener.onResult(RESULT_CATEGORY, result)
        return result
    }

    fun scrapComment(obj: JsonArray, listener: ScrapperListener, send: Boolean = true): ArrayList<Any> {
        val result = ArrayList<Any>()
        for(element in obj) {
            val fdb = element.asJsonObject
            val name = fdb["name"].asString
            val comment = fdb["comment"].asString
            val image = fdb["picture"].asString
            // Gson's asLong parses a string primitive too, so a non-numeric date throws
            // NumberFormatException.
            val time = fdb["date"].asLong
            val model = CommentObject(
                name, comment, image, time
            )
            result.add(model)
        }
        if (send) listener.onResult(RESULT_COMMENT, result)
        return result
    }
}
