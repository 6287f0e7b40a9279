/*
 * Sends one registration GET request built from an email, name and picture packed into the request
 * argument, on a StopableThread started by observe(); no result is passed to the listener and the
 * response is ignored.
 */
package com.solrator.drakormama.scrapper

import android.util.Log
import com.solrator.drakormama.thread.StopableThread
import org.jsoup.Jsoup

class RegisterTask : Scrapper() {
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

    override fun request(argument: String): RegisterTask {
        kill()
        task = StopableThread(Runnable {
            doJob(argument)
        })
        return this
    }

    private fun doJob(argument: String) {
        try {
            // "email<@>name<@>picture"
            var email= argument.split(Regex("<@>"))[0]
            // Fewer than three <@>-separated parts throw IndexOutOfBoundsException, which the
            // catch only logs.
            var name= argument.split(Regex("<@>"))[1]
            var picture= argument.split(Regex("<@>"))[2]
            Jsoup.connect(doRegister(email, name, picture)).
                header("Cache-Control", "max-age=0" ).
                timeout(60000). ignoreContentType(true).
                userAgent("Mozilla").execute()
        } catch (exc : Exception) {
            Log.i("MEOW", "msg6 " + exc.message)
        }
    }
}
