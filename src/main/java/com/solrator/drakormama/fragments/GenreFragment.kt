/*
 * Shows a genre list fetched by CategoryScrapper and a panel of recent search keywords stored in
 * SharedPreferences. The genre result is applied on the UI thread. addRecent writes keywords and
 * refresh reads them back. refresh runs when the view is created and on every resume, so keywords
 * added while the fragment was away appear when it returns.
 */
package com.solrator.drakormama.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.solrator.drakormama.R
import com.solrator.drakormama.adapter.BubbleAdapter
import com.solrator.drakormama.adapter.BubbleAdapter2
import com.solrator.drakormama.model.CategoryObject
import com.solrator.drakormama.scrapper.CategoryScrapper
import com.solrator.drakormama.scrapper.ScrapperListener

class GenreFragment : Fragment() {
    
    /**
     * addRecent and refresh share this preference file name and key, so changing either one hides
     * the history already stored.
     */
    companion object {
        const val SEARCH_DATA = "search_data"
        const val RECENT_KEY = "recent_key"
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_genre, container, false)
    }
    
    // Recent searches are kept as one string joined by "<>", at most five entries
    fun addRecent(keyword : String){
        val pref = activity?.getSharedPreferences(SEARCH_DATA, Context.MODE_PRIVATE)
        
        // The blank filter below drops empty pieces, such as the one left when nothing has been
        // stored yet.
        val saved = pref?.getString(RECENT_KEY, "")?.split("<>")
        
        val recents = saved!!.filter { it.isNotBlank() }.toMutableList()
        
        // A keyword that is already stored is neither duplicated nor moved, so it keeps its place
        // in the order.
        if(!recents.contains(keyword)){
            recents.add(keyword)
        }
    
        // Only the oldest entry, at index 0, is dropped: with a,b,c,d,e stored, adding f leaves
        // b,c,d,e,f.
        if(recents.size > 5){
            recents.removeAt(0)
        }
        
        pref!!.edit().putString(RECENT_KEY ,recents.joinToString("<>")).apply()
    }
    
    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val adapter = BubbleAdapter(context!!)
    
        val scrapper = CategoryScrapper()
        
        // Only the "category" result code is handled, and other codes are ignored. UI changes are
        // wrapped in runOnUiThread because the callback thread is not assumed to be the main one.
        scrapper.request("").observe(object : ScrapperListener {
            override fun onResult(code : String, data : List<Any>?) {
                when(code){
                    "category" -> {
                        activity?.runOnUiThread {
                            view.findViewById<ProgressBar>(R.id.genre_loading).visibility = View.GONE
                            
                            // The first item's value is a single string split on comma-space; for
                            // example, "Action, Comedy" becomes two bubbles.
                            adapter.data = (data!![0] as CategoryObject).value.split(Regex(", ")).toTypedArray()
                            
                            val genreList = view.findViewById<RecyclerView>(R.id.genre_list)
                            genreList.adapter = adapter
                            adapter.notifyDataSetChanged()
                            
                            val layout = genreList.layoutManager
    
                            // The span count is set to three only when the layout already uses a
                            // GridLayoutManager; any other manager is left unchanged.
                            if (layout is GridLayoutManager) {
                                layout.spanCount = 3
                            }
                        }
                    }
                }
            }
    
        })
        // Hidden at first so the panel stays invisible when there is no history; refresh shows it
        // if entries exist.
        view.findViewById<LinearLayout>(R.id.recent_container).visibility = View.GONE
        refresh()
    }
    
    override fun onResume() {
        super.onResume()
        refresh()
    }

    fun refresh() {
        val pref = activity?.getSharedPreferences(SEARCH_DATA, Context.MODE_PRIVATE)
    
        val saved = pref?.getString(RECENT_KEY, "")?.split("<>")
    
        val recents = saved!!.filter { it.isNotBlank() }
    
        if(recents.isNotEmpty()){
            val adapter = BubbleAdapter2(context!!)

            // Keywords are stored oldest first, so the list is reversed to show the newest keyword
            // first.
            adapter.data = recents.asReversed().toTypedArray()
            
            val recentList = (view?.findViewById<View>(R.id.recent_list) as RecyclerView)
            // Uses two staggered rows once five or more entries exist, otherwise one; for example,
            // three keywords sit on a single horizontal row.
            val rows = if(recents.size >= 5) 2 else 1
            recentList.layoutManager = StaggeredGridLayoutManager(rows, RecyclerView.HORIZONTAL)
            recentList.adapter = adapter
    
            view?.findViewById<LinearLayout>(R.id.recent_container)?.visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
        }else{
            view?.findViewById<LinearLayout>(R.id.recent_container)?.visibility = View.GONE
        }
    }
    
}
