/*
 * Robolectric tests of comments on the detail screen: the listed comments with their count header
 * and age, the Google sign-in panel switching between signed-out and signed-in views, posting from
 * a film and a series, recovery from a failed post, the wording of ages, and how RegisterTask and
 * CommentTask arguments reach the backend. Each test has its own AdminApiServer, and api() calls
 * its AdminAPI endpoint directly over HTTP so the tests can check what was stored independently of
 * the UI.
 */
package com.solrator.drakormama

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.gson.JsonParser
import com.solrator.drakormama.AppHarness.launchHome
import com.solrator.drakormama.AppHarness.openDetail
import com.solrator.drakormama.AppHarness.startBackend
import com.solrator.drakormama.AppHarness.texts
import com.solrator.drakormama.AppHarness.waitUntil
import com.solrator.drakormama.activity.ActivityResultListener
import com.solrator.drakormama.activity.DetailActivity
import com.solrator.drakormama.model.elapsed
import com.solrator.drakormama.scrapper.CommentTask
import com.solrator.drakormama.scrapper.RegisterTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CommentTest {
    private val backend = startBackend()

    @After
    fun stopBackend() = backend.stop()

    /**
     * Signing out first makes every detail screen open signed out, even after an earlier sign-in
     * in the same test.
     */
    private fun open(home: Activity, list: Int, index: Int): DetailActivity {
        GoogleSignIn.getClient(home, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
        return openDetail(home, list, index)
    }

    // Waits for the header to read "Comments • n" and returns the texts of the listed comments
    private fun comments(d: DetailActivity, n: Int): List<String> {
        // Both the header text and the row count are waited for, so the texts are not read from a
        // list that is only partly bound.
        val list = d.findViewById<RecyclerView>(R.id.list_comment)
        waitUntil { d.findViewById<TextView>(R.id.header_comment).text == "Comments • $n" && list.childCount == n }
        return texts(list)
    }

    /**
     * Checks that the sign-in request used request code 123, then returns RESULT_OK carrying the
     * given account; passing null gives a successful result that carries no account.
     */
    private fun signIn(d: DetailActivity, account: GoogleSignInAccount?) {
        d.findViewById<View>(R.id.signin_button).performClick()
        val request = shadowOf(d).nextStartedActivityForResult
        assertEquals(123, request.requestCode)
        shadowOf(d).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account))
    }

    /**
     * Each given id maps to whether that view is VISIBLE, in argument order.
     */
    private fun shown(d: DetailActivity, vararg ids: Int) = ids.map { d.findViewById<View>(it).visibility == View.VISIBLE }

    /**
     * The body is returned only on HTTP 200 and null for any other status, which lets waitUntil
     * poll this call until it succeeds.
     */
    private fun api(query: String) = (URL("${backend.url()}/api/AdminAPI?$query").openConnection() as HttpURLConnection)
        .run { if (responseCode == 200) inputStream.reader().readText() else null }

    /**
     * kind is movies or series; the result is the JSON array of comments the backend holds for
     * that id.
     */
    private fun stored(kind: String, id: Int) = JsonParser.parseString(api("method=get_${kind}_comment&id=$id")).asJsonArray

    @Test
    fun detailListsCommentsWithCountAndAge() {
        val home = launchHome()
        // Each comment gives three texts: author, message, and its age from elapsed on the stored
        // epoch-second time; the second film has none, so its header reads Comments • 0.
        assertEquals(listOf("Budi Santoso", "Endingnya bikin nangis, recommended banget!", 1782900000L.elapsed(),
            "Min-ji Lestari", "Chemistry pemeran utamanya dapet banget.", 1781350000L.elapsed()),
            comments(open(home, R.id.movie_list, 0), 2))
        assertEquals(listOf("Min-ji Lestari", "Episode 3 paling seru, gak sabar nunggu lanjutannya.", 1783500000L.elapsed()),
            comments(open(home, R.id.series_list, 0), 1))
        assertEquals(emptyList<String>(), comments(open(home, R.id.movie_list, 1), 0))
    }

    @Test
    fun googleSignInShowsProfileRegistersUserAndSignOutRestoresSignIn() {
        val d = open(launchHome(), R.id.movie_list, 0)
        // In the signed-out panel only the sign-in message and button are visible, and a
        // successful sign-in flips every one of the eight flags.
        val signedOut = listOf(true, true, false, false, false, false, false, false)
        val panel = intArrayOf(R.id.signin_message, R.id.signin_button, R.id.comment_box, R.id.comment_max,
            R.id.comment_button, R.id.profile_name, R.id.profile_image, R.id.signout_button)
        assertEquals(signedOut, shown(d, *panel))
        // A result with no account leaves the panel signed out.
        signIn(d, null)
        assertEquals(signedOut, shown(d, *panel))
        signIn(d, GoogleSignInAccount("jane@example.com", "Jane Doe", "https://img.example.com/jane.png"))
        assertEquals(signedOut.map { !it }, shown(d, *panel))
        assertEquals("Jane Doe", d.findViewById<TextView>(R.id.profile_name).text)
        // The test polls until the backend accepts a comment for this email, which shows that the
        // sign-in registered the user; the stored comment then carries the account's name and
        // picture.
        waitUntil { api("comment=movie&movie_id=2&email=jane@example.com&msg=hi") != null }
        val c = stored("movies", 2)[0].asJsonObject
        assertEquals(listOf("Jane Doe", "https://img.example.com/jane.png"), listOf(c["name"].asString, c["picture"].asString))
        d.findViewById<View>(R.id.signout_button).performClick()
        assertEquals(signedOut, shown(d, *panel))
    }

    @Test
    fun signedInUserPostsCommentOnFilmAndSeries() {
        val home = launchHome()
        val minji = GoogleSignInAccount("minji@example.com", "Min-ji Lestari", "https://img.example.com/avatar/minji.png")
        // The loop runs once for the first film, which has 2 comments, and once for the first
        // series, which has 1.
        for ((list, count) in listOf(R.id.movie_list to 2, R.id.series_list to 1)) {
            val d = open(home, list, 0)
            comments(d, count)
            signIn(d, minji)
            val box = d.findViewById<EditText>(R.id.comment_box)
            // Clicking with an empty box leaves it enabled, which shows that nothing was sent.
            d.findViewById<View>(R.id.comment_button).performClick()
            assertTrue(box.isEnabled)
            // The limit is 60 characters: 60 x's leave 0, and the 12 characters of Seru & lucu!
            // leave 60 - 12 = 38.
            box.setText("x".repeat(60))
            assertEquals("0 chars left", d.findViewById<TextView>(R.id.comment_max).text)
            box.setText("Seru & lucu!")
            assertEquals("38 chars left", d.findViewById<TextView>(R.id.comment_max).text)
            d.findViewById<View>(R.id.comment_button).performClick()
            // The new comment is listed first, and the box is cleared after a successful post.
            assertEquals(listOf("Min-ji Lestari", "Seru & lucu!"), comments(d, count + 1).take(2))
            assertEquals("", box.text.toString())
        }
    }

    @Test
    fun failedPostGivesTheCommentBoxBack() {
        val d = open(launchHome(), R.id.movie_list, 0)
        signIn(d, GoogleSignInAccount("minji@example.com", "Min-ji Lestari", "https://img.example.com/avatar/minji.png"))
        val box = d.findViewById<EditText>(R.id.comment_box)
        box.setText("Seru!")
        // With the server stopped the post fails: the box is disabled while sending, then the box
        // and button are enabled again with the text kept.
        backend.stop()
        d.findViewById<View>(R.id.comment_button).performClick()
        assertFalse(box.isEnabled)
        waitUntil { box.isEnabled && d.findViewById<View>(R.id.comment_button).isEnabled }
        assertEquals("Seru!", box.text.toString())
    }

    @Test
    fun elapsedWordsTheAgeAtEachUnitBoundary() {
        // Ages in seconds on each side of every unit boundary, with a month as 30 days and a year
        // as 365, so 30*d-1 still reads 29 days and 365*d-1 reads 12 months.
        val m = 60L; val h = 60 * m; val d = 24 * h
        val ages = listOf(0L, 1L, 59L, m, 2 * m, h - 1, h, d - 1, d, 30 * d - 1, 30 * d, 365 * d - 1, 365 * d, 730 * d)
        val words = listOf("0 seconds", "1 second", "59 seconds", "1 minute", "2 minutes", "59 minutes", "1 hour",
            "23 hours", "1 day", "29 days", "1 month", "12 months", "1 year", "2 years").map { "$it ago" }
        // elapsed compares against the current clock, so the loop repeats whenever the second
        // changed while the ages were computed, since a tick would shift every age by one.
        var now: Long
        var got: List<String>
        do {
            now = System.currentTimeMillis() / 1000
            got = ages.map { (now - it).elapsed() }
        } while (now != System.currentTimeMillis() / 1000)
        assertEquals(words, got)
    }

    @Test
    fun registerAndCommentTaskArgumentsReachBackendAsTheirFields() {
        // Each task takes one string split on <@>: email, name and picture for registration; id,
        // email, kind and message for a comment. join() waits for the request thread before the
        // backend is read.
        RegisterTask().request("kim@example.com<@>Kim Lee<@>https://img.example.com/kim.png")
            .apply { observe(ActivityResultListener()); task!!.join() }
        CommentTask().request("2<@>kim@example.com<@>series<@>Bagus, 10/10?")
            .apply { observe(ActivityResultListener()); task!!.join() }
        // The message with a comma, slash and question mark is stored unchanged under series 2
        // only, and movie 2 has no comments.
        val c = stored("series", 2)[0].asJsonObject
        assertEquals(listOf("Kim Lee", "https://img.example.com/kim.png", "Bagus, 10/10?"),
            listOf(c["name"].asString, c["picture"].asString, c["comment"].asString))
        assertEquals(0, stored("movies", 2).size())
    }
}
