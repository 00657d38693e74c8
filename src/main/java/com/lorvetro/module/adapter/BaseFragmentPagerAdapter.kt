package com.lorvetro.module.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.lorvetro.module.base.BaseFragment

/**
 * Pages over the caller's list as it changes: each fragment keeps its own id, and
 * notifyDataSetChanged moves or drops pages to match the list.
 */
@Suppress("DEPRECATION")
open class BaseFragmentPagerAdapter(fm: FragmentManager, private val fragments: List<BaseFragment>) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()

    override fun getCount(): Int = fragments.size

    override fun getItemPosition(`object`: Any): Int {
        val index = fragments.indexOf(`object`)
        return if (index >= 0) index else POSITION_NONE
    }
}
