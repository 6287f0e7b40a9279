/*
 * Serves fragments to a ViewPager in the order addFragment added them; the behavior flag keeps
 * only the visible page resumed while the others stay started at most.
 */
package com.solrator.drakormama.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PagerAdapter(manager: FragmentManager) :
    FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val mFragmentList = ArrayList<Fragment>()

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    /**
     * No notifyDataSetChanged call follows, so fragments are added before the pager starts using
     * the adapter.
     */
    fun addFragment(fragment: Fragment) {
        mFragmentList.add(fragment)
    }
}
