/*
 * Holds a comment with a name, text, image and time, and renders an epoch-seconds time as an
 * English age.
 */
package com.solrator.drakormama.model

data class CommentObject(
    val name: String,
    val comment: String,
    val image: String,
    val time: Long
)

// The age of a comment dated in seconds since the epoch, e.g. "5 minutes ago"
fun Long.elapsed(): String {
    val seconds = System.currentTimeMillis() / 1000 - this
    val (count, unit) = when {
        seconds < 60 -> seconds to "second"
        seconds < 60 * 60 -> seconds / 60 to "minute"
        seconds < 60 * 60 * 24 -> seconds / (60 * 60) to "hour"
        seconds < 60 * 60 * 24 * 30 -> seconds / (60 * 60 * 24) to "day"
        seconds < 60 * 60 * 24 * 365 -> seconds / (60 * 60 * 24 * 30) to "month"
        else -> seconds / (60 * 60 * 24 * 365) to "year"
    }
    /**
     * Plural unless count is exactly one, so 90 seconds gives "1 minute ago" and 7200 gives "2
     * hours ago".
     */
    return "$count $unit${if (count == 1L) "" else "s"} ago"
}
