package com.lorvetro.module.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.lorvetro.module.base.BaseFragment

/**
 * All three overrides only call the base class, so item lookup, ids and count follow
 * BaseFragmentPagerAdapter.
 */
class HomeFragmentPagerAdapter(fm: FragmentManager, fragments: List<BaseFragment>) : BaseFragmentPagerAdapter(fm, fragments) {

    override fun getItem(position: Int): Fragment {
        return super.getItem(position)
    }
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }


    override fun getCount(): Int {
        return super.getCount()
    }
}
