package com.lorvetro.module.ui.fragment

import com.yidian.newssdk.exportui.NewsPortalFragment
import com.lorvetro.module.R
import com.lorvetro.module.base.BaseFragment

class YiDianPortalFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_yi_dian_portal

    override fun initView() {
        try {
            val newsPortalFragment = NewsPortalFragment()
            // Runs synchronously, even after state is saved; replace removes any existing child in
            // frameLayout, so one portal remains.
            childFragmentManager.beginTransaction().replace(R.id.frameLayout, newsPortalFragment)
                    .commitNowAllowingStateLoss()
        } catch (e: Exception) {

        }
    }
}
