/*
 * Shows search results in a three-column grid and loads more pages as the user scrolls. The query
 * arrives as an intent extra and loads as page 1 at start. Pressing Enter or the search button
 * replaces the query and starts again from page 1. Reaching the last fully visible item increments
 * intpage and asks for the next page. The loading flag lets the scroll listener send only one
 * next-page request at a time, and none after an empty page.
 */
package com.solrator.drakormama.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.solrator.drakormama.R
import com.solrator.drakormama.adapter.FilmSeriesAdapter
import com.solrator.drakormama.customview.ClearFocusEditText
import com.solrator.drakormama.scrapper.ScrapperListener
import com.solrator.drakormama.scrapper.SearchScrapper

class BrowseActivity : AppCompatActivity() {

    companion object {
        const val SEARCH_KEY = "search_key"
    }

    /**
     * True while a request is pending or after an empty result. Only a non-empty result sets it
     * back to false.
     */
    var loading = false

    lateinit var mixedAdapter: FilmSeriesAdapter

    private val scrapper = SearchScrapper()

    var searching = ""
    /**
     * The last page number requested. loadData resets it to 1 on every page-"1" call.
     */
    var intpage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browse)

        findViewById<FloatingActionButton>(R.id.back_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        // The SEARCH_KEY extra is required; starting the activity without it throws here.
        searching = (intent.extras?.getString(SEARCH_KEY) ?: throw NullPointerException())
        findViewById<ClearFocusEditText>(R.id.search_input).setText(searching)
        findViewById<ClearFocusEditText>(R.id.search_input).setSelection(searching.length)

        findViewById<LinearLayout>(R.id.search_noresult).visibility = View.GONE
        findViewById<ProgressBar>(R.id.loading_bar).visibility = View.VISIBLE

        mixedAdapter = FilmSeriesAdapter(this)
        val gridLayoutManager = GridLayoutManager(this,3,RecyclerView.VERTICAL,false)
        findViewById<RecyclerView>(R.id.mixed_list).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.mixed_list).adapter = mixedAdapter
        findViewById<RecyclerView>(R.id.mixed_list).setHasFixedSize(true)

        // Load the first set of data automatically
        loadData(searching, intpage.toString())

        // NEXT PAGE SCROLLER
        var firstScroll = true
        // Removes any earlier listeners so that only the one below fires.
        findViewById<RecyclerView>(R.id.mixed_list).clearOnScrollListeners()
        findViewById<RecyclerView>(R.id.mixed_list).addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // RecyclerView also calls onScrolled after a layout pass. Ignoring the first call
                // stops the initial fill from requesting page 2 straight away.
                if(firstScroll){
                    firstScroll = false
                    return
                }
                if(!loading){
                    val totalItems = gridLayoutManager.itemCount
                    val lastVisibleItems = gridLayoutManager.findLastCompletelyVisibleItemPosition()
                    // For example, with 30 items loaded, a last fully visible position of 29 meets
                    // 29 >= 29 and triggers the next page.
                    if (lastVisibleItems >= totalItems-1) {
                        // Set before posting, so further scroll events in the same gesture cannot
                        // queue extra pages.
                        loading = true
                        recyclerView.post(object: Runnable{
                            override fun run() {
                                intpage += 1
                                loadData(searching, intpage.toString())
                            }
                        })
                    }
                }
            }
        })

        // SEARCH HANDLER
        findViewById<ClearFocusEditText>(R.id.search_input).setOnKeyListener(object: View.OnKeyListener{
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Only the Enter key-down is consumed. The Enter release and all other keys pass
                // through to the field.
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    val search = findViewById<ClearFocusEditText>(R.id.search_input)
                    // Blank input is ignored and the current results stay on screen.
                    if (!search.text.toString().isNullOrBlank()) {
                        searching = search.text.toString().trim()
                        findViewById<ClearFocusEditText>(R.id.search_input).setText(searching)
                        findViewById<ClearFocusEditText>(R.id.search_input).setSelection(searching.length)
                        loadData(searching, "1")
                    }
                    return true
                }
                return false
            }
        })
        // Does the same as the Enter path: trims the text, writes it back, and restarts at page 1.
        findViewById<ImageView>(R.id.search_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(it: View?) {
                val search = findViewById<ClearFocusEditText>(R.id.search_input)
                if (!search.text.toString().isNullOrBlank()) {
                    searching = search.text.toString().trim()
                    findViewById<ClearFocusEditText>(R.id.search_input).setText(searching)
                    findViewById<ClearFocusEditText>(R.id.search_input).setSelection(searching.length)
                    loadData(searching, "1")
                }
            }
        })

    }

    /**
     * Page "1" starts a fresh search. Any other page appends to the current list. The result is
     * applied asynchronously through the scrapper listener.
     */
    fun loadData(query: String, page: String) {
        scrapper.kill()

        // A fresh search resets the counter, blocks scroll paging, clears the grid, updates the
        // banner and shows the spinner.
        if (page == "1") {
            intpage = 1
            loading = true
            mixedAdapter.data.clear()
            mixedAdapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.bubble_text).text = "'$query' Search Results"
            findViewById<LinearLayout>(R.id.search_noresult).visibility = View.GONE
            findViewById<ProgressBar>(R.id.loading_bar).visibility = View.VISIBLE
        }

        // The request key joins query and page with "<@>", for example "drama<@>2". Only results
        // tagged "mixed" are handled. All UI work is sent through runOnUiThread.
        scrapper.request("$query<@>$page").observe(object: ScrapperListener{
            override fun onResult(code: String, data: List<Any>?) {
                when(code){
                    "mixed" -> {
                        // Not found
                        if(page == "1" && (data ?: throw NullPointerException()).isEmpty()){
                            runOnUiThread(object: Runnable{
                                override fun run() {
                                    findViewById<LinearLayout>(R.id.search_noresult).visibility = View.VISIBLE
                                    findViewById<ProgressBar>(R.id.loading_bar).visibility = View.GONE
                                }
                            })
                            // loading stays true, so scrolling an empty grid requests nothing
                            // more.
                            loading = true
                            return
                        }

                        // End of the list
                        if(page != "1" && (data ?: throw NullPointerException()).isEmpty()){
                            // An empty later page marks the end of the list. Keeping loading true
                            // stops any further page requests until a new search starts.
                            loading = true
                            return
                        }

                        runOnUiThread(object: Runnable{
                            override fun run() {
                                // Posting to the RecyclerView applies the change after its current
                                // layout or scroll work.
                                findViewById<RecyclerView>(R.id.mixed_list).post(object: Runnable{
                                    override fun run() {
                                        // This is the only place loading is cleared, which lets
                                        // scrolling request the next page again.
                                        loading = false
                                        if(page == "1") {
                                            mixedAdapter.data.addAll(data ?: throw NullPointerException())
                                            mixedAdapter.notifyDataSetChanged()
                                        }else{
                                            mixedAdapter.data.addAll(data ?: throw NullPointerException())
                                            // For example, 30 existing items plus 15 new ones
                                            // gives a size of 45, so the inserted range starts at
                                            // 45 - 15 = 30 and spans 15 items.
                                            mixedAdapter.notifyItemRangeInserted(
                                                mixedAdapter.data.size - (data ?: throw NullPointerException()).size,
                                                (data ?: throw NullPointerException()).size
                                            )
                                        }
                                        // Hides the spinner and the no-result panel once any page
                                        // has data.
                                        findViewById<ProgressBar>(R.id.loading_bar).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.search_noresult).visibility = View.GONE
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }

}
