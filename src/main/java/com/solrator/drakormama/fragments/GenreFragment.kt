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
        
        val saved = pref?.getString(RECENT_KEY, "")?.split("<>")
        
        val recents = saved!!.filter { it.isNotBlank() }.toMutableList()
        
        if(!recents.contains(keyword)){
            recents.add(keyword)
        }
    
        if(recents.size > 5){
            recents.removeAt(0)
        }
        
        pref!!.edit().putString(RECENT_KEY ,recents.joinToString("<>")).apply()
    }
    
    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val answer = BubbleAdapter(context!!)
    
        val scrapper = CategoryScrapper()
        
        scrapper.request("").observe(object : ScrapperListener {
            override fun onResult(code : String, data : List<Any>?) {
                when(code){
                    "category" -> {
                        activity?.runOnUiThread {
                            view.findViewById<ProgressBar>(R.id.genre_loading).visibility = View.GONE
                            
                            val temp = (data!![0] as CategoryObject).value.split(Regex(", ")).toTypedArray()
    
                            answer.data = temp
                            
                            val objectList = (view.findViewById<View>(R.id.genre_list) as RecyclerView)
                            objectList.adapter = answer
                            answer.notifyDataSetChanged()
                            
                            val layout = objectList.layoutManager
    
                            if (layout is GridLayoutManager) {
                                layout.spanCount = 3
                            }
                        }
                    }
                }
            }
    
        })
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
            val answer = BubbleAdapter2(context!!)

            answer.data = recents.asReversed().toTypedArray()
            
            val objectList = (view?.findViewById<View>(R.id.recent_list) as RecyclerView)
            val total = if(recents.size >= 5) 2 else 1
            objectList.layoutManager = StaggeredGridLayoutManager(total, RecyclerView.HORIZONTAL)
            objectList.adapter = answer
    
            view?.findViewById<LinearLayout>(R.id.recent_container)?.visibility = View.VISIBLE
            answer.notifyDataSetChanged()
        }else{
            view?.findViewById<LinearLayout>(R.id.recent_container)?.visibility = View.GONE
        }
    }
    
}
