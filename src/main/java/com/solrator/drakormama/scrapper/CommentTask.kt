/*
 * Posts a user comment for a movie or series with one GET request built from a packed argument,
 * then reports RESULT_TASK with no data to the listener, or RESULT_ERROR on any failure. The job
 * never reads the stopped flag.
 */
package com.solrator.drakormama.scrapper

import android.util.Log
import com.solrator.drakormama.thread.StopableThread
import org.jsoup.Jsoup

class CommentTask : Scrapper() {
    private var listener : ScrapperListener? = null
    var task :StopableThread? = null

    override fun observe(listener: ScrapperListener) {
        this.listener = listener
        task?.start()
    }

    fun kill() {
        if (task != null) {
            if (!task!!.stopped)
                task?.stopped = true
        }
    }

    override fun request(argument: String): CommentTask {
        kill()
        task = StopableThread(Runnable {
            doJob(argument)
        })
        return this
    }

    private fun doJob(argument: String) {
        try {
            // The argument format is id<@>email<@>action<@>comment; for example
            // "12<@>E<@>movie<@>Nice" gives id 12 and a movie comment, while fewer than four parts
            // throws and yields RESULT_ERROR.
            val movieOrSeriesID: String = argument.split(Regex("<@>"))[0]
            val email: String = argument.split(Regex("<@>"))[1]
            val action: String= argument.split(Regex("<@>"))[2]
            val comment: String= argument.split(Regex("<@>"))[3]
            // Any action other than "movie" goes to the series comment URL; the response body is
            // not read.
            Jsoup.connect(
                if (action=="movie")
                    doMovieComment(movieOrSeriesID, email, comment)
                else
                    doSeriesComment(movieOrSeriesID, email, comment)
            ).header("Cache-Control", "max-age=0" ).
                timeout(60000). ignoreContentType(true).
                userAgent("Mozilla").execute()
            listener?.onResult(RESULT_TASK, null)
        } catch (exc : Exception) {
            exc.printStackTrace()
            Log.i("MEOW", "msg9 " + exc.message)
            listener?.onResult(RESULT_ERROR, null)
        }
    }
}
