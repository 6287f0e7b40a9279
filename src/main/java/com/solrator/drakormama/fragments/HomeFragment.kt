/*
 * Shows the home screen: a search box that opens a browse screen and hands each query to the
 * GenreFragment passed in, plus two three-column grids filled from an AllScrapper. onViewCreated
 * builds the scrapper and both adapters, wires the lists, and then calls loadData. loadData resets
 * the screen and starts a request whose listener receives results by code. Each result is posted
 * to the main thread before any view is touched. The scrapper lives from onViewCreated until
 * onDestroyView kills it, and pull-to-refresh runs loadData again.
 */
package com.solrator.drakormama.fragments

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.solrator.drakormama.R
import com.solrator.drakormama.activity.AboutActivity
import com.solrator.drakormama.activity.BrowseActivity
import com.solrator.drakormama.adapter.FilmAdapter
import com.solrator.drakormama.adapter.SeriesAdapter
import com.solrator.drakormama.customview.ClearFocusEditText
import com.solrator.drakormama.scrapper.AllScrapper
import com.solrator.drakormama.scrapper.ScrapperListener

/**
 * Every non-blank query submitted from this screen goes to genreFragment through addRecent before
 * the browse screen starts.
 */
class HomeFragment(val genreFragment: GenreFragment) : Fragment() {

    /**
     * This is lateinit, so onDestroyView and loadData both need onViewCreated to have assigned it
     * first; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var scrapper: AllScrapper
    private lateinit var movieAdapter: FilmAdapter
    private lateinit var seriesAdapter: SeriesAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Clearing the text and then dropping focus means the search field is empty and unfocused
        // when the user comes back to this screen.
        requireView().findViewById<ClearFocusEditText>(R.id.search_input).setText("")
        requireView().findViewById<ClearFocusEditText>(R.id.search_input).clearFocus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        scrapper.kill()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each new view gets a fresh scrapper and fresh adapters, replacing the ones from any
        // earlier view of this fragment.
        scrapper = AllScrapper()
        movieAdapter = FilmAdapter(view.context)
        seriesAdapter = SeriesAdapter(view.context)

        requireView().findViewById<TextView>(R.id.text_version).text = "Version: 1.0.0"
        requireView().findViewById<TextView>(R.id.text_about).setOnClickListener {
            val intent = Intent(context, AboutActivity::class.java)
            // SINGLE_TOP makes Android reuse an AboutActivity that is already on top of the task
            // instead of stacking a second one.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }

        // Items fill three columns from top to bottom, so 7 items make rows of 3, 3 and 1.
        val movieLayout = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.movie_list).layoutManager = movieLayout
        requireView().findViewById<RecyclerView>(R.id.movie_list).adapter = movieAdapter
        requireView().findViewById<RecyclerView>(R.id.movie_list).setHasFixedSize(true)

        val seriesLayout = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.series_list).layoutManager = seriesLayout
        requireView().findViewById<RecyclerView>(R.id.series_list).adapter = seriesAdapter
        requireView().findViewById<RecyclerView>(R.id.series_list).setHasFixedSize(true)

        // This runs after both adapters are attached, because loadData clears and notifies them.
        loadData()

        // Every Enter key-down is consumed and returns true, even when the field is blank. For
        // example, "   " starts nothing, while "  abc " sends "abc" to both the browse screen and
        // the recent list. Other keys return false so normal typing still works.
        requireView().findViewById<ClearFocusEditText>(R.id.search_input).setOnKeyListener { _, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (!requireView().findViewById<ClearFocusEditText>(R.id.search_input).text.toString().isBlank()) {
                    val intent = Intent(activity, BrowseActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    intent.putExtra(BrowseActivity.SEARCH_KEY, requireView().findViewById<ClearFocusEditText>(R.id.search_input).text.toString().trim())
                    genreFragment.addRecent(requireView().findViewById<ClearFocusEditText>(R.id.search_input).text.toString().trim())
                    // The field is cleared only after both trimmed reads, since those reads take
                    // the query from the field itself.
                    requireView().findViewById<ClearFocusEditText>(R.id.search_input).setText("")
                    startActivity(intent)
                }
                true
            } else {
                false
            }
        }

        requireView().findViewById<ImageView>(R.id.search_button).setOnClickListener {
            // This follows the same path as Enter. With nothing to search, a tap puts focus on the
            // field instead.
            if (!requireView().findViewById<ClearFocusEditText>(R.id.search_input).text.isNullOrBlank()) {
                val intent = Intent(activity, BrowseActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.putExtra(BrowseActivity.SEARCH_KEY, requireView().findViewById<ClearFocusEditText>(R.id.search_input).text.toString().trim())
                genreFragment.addRecent(requireView().findViewById<ClearFocusEditText>(R.id.search_input).text.toString().trim())
                requireView().findViewById<ClearFocusEditText>(R.id.search_input).setText("")
                startActivity(intent)
            } else {
                if (!requireView().findViewById<ClearFocusEditText>(R.id.search_input).isFocused) {
                    requireView().findViewById<ClearFocusEditText>(R.id.search_input).requestFocus()
                }
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_home)?.setOnRefreshListener {
            loadData()
        }
    }

    fun loadData() {
        // The headers and footer stay hidden and the progress bar stays visible until a result
        // arrives. Both adapters are emptied so a refresh never shows stale rows.
        requireView().findViewById<TextView>(R.id.header_movie)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.header_series)?.visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.loading_bar).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.container_footer).visibility = View.GONE
        movieAdapter.data.clear()
        movieAdapter.notifyDataSetChanged()
        seriesAdapter.data.clear()
        seriesAdapter.notifyDataSetChanged()
        // Each call adds a new listener to a new request. The first of "movie" or "series" to
        // arrive hides the progress bar and shows the footer.
        scrapper.request("1").observe(object : ScrapperListener {

            override fun onResult(code: String, data: List<Any>?) {
                // Any code other than these three is ignored.
                when (code) {
                    "movie" -> {
                        // If the activity is already gone, the result is dropped. Posting through
                        // the list defers the update to a later pass of the main-thread queue.
                        activity?.runOnUiThread {
                            view?.findViewById<RecyclerView>(R.id.movie_list)?.post {
                                // The fragment's view can be destroyed between posting and
                                // running, so the update stops there instead of letting
                                // requireView throw.
                                if (view == null) return@post
                                // data!! throws if a "movie" result arrives with null data. The
                                // list is copied into a new ArrayList, which the adapter then
                                // holds.
                                movieAdapter.data = ArrayList(data!!.toMutableList())
                                movieAdapter.notifyDataSetChanged()
                                requireView().findViewById<LinearLayout>(R.id.container_footer).visibility = View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.movie_list).visibility = View.VISIBLE
                                requireView().findViewById<ProgressBar>(R.id.loading_bar).visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.header_movie)?.visibility = View.VISIBLE
                                // This also ends the pull-to-refresh spinner, whichever list
                                // arrives first.
                                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_home).isRefreshing = false
                            }
                        }
                    }
                    "series" -> {
                        activity?.runOnUiThread {
                            // The series update is queued through movie_list's post as well, and
                            // it checks that the view still exists in the same way.
                            view?.findViewById<RecyclerView>(R.id.movie_list)?.post {
                                if (view == null) return@post
                                seriesAdapter.data = ArrayList(data!!.toMutableList())
                                seriesAdapter.notifyDataSetChanged()
                                requireView().findViewById<LinearLayout>(R.id.container_footer).visibility = View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.series_list).visibility = View.VISIBLE
                                requireView().findViewById<ProgressBar>(R.id.loading_bar).visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.header_series)?.visibility = View.VISIBLE
                                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_home).isRefreshing = false
                            }
                        }
                    }
                    "error" -> {
                        // retry the whole load on failure
                        activity?.runOnUiThread {
                            // Reloading wipes both lists, including one that may already be shown,
                            // and each later error starts yet another full load while the view
                            // exists.
                            if (view != null) loadData()
                        }
                    }
                }
            }
        })
    }
}
