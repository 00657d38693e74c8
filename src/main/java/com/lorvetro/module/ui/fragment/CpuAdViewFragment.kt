/*
 * Shows a swipeable, tabbed set of content channels, one CpuFragment page per channel id.
 * `channels` drives everything by index: `fragments` is built from it, the adapter takes page
 * titles from it, and the page listener uses it to report an analytics event for the chosen
 * channel. The adapter's `setPrimaryItem` keeps `currentFragment` on the visible page, so
 * `tryBack` sends back presses to that page's WebView.
 */
package com.lorvetro.module.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.umeng.analytics.MobclickAgent
import com.lorvetro.BaseConstant.Toutiao
import com.lorvetro.BaseConstant.Toutiao.s70001_toutiao_tuijian
import com.lorvetro.BaseConstant.Toutiao.s70002_toutiao_ship
import com.lorvetro.BaseConstant.Toutiao.s70003_toutiao_rexun
import com.lorvetro.BaseConstant.Toutiao.s70004_toutiao_yule
import com.lorvetro.BaseConstant.Toutiao.s70005_toutiao_jiankang
import com.lorvetro.BaseConstant.Toutiao.s70006_toutiao_junshi
import com.lorvetro.BaseConstant.Toutiao.s70007_toutiao_muying
import com.lorvetro.BaseConstant.Toutiao.s70008_toutiao_shenghuo
import com.lorvetro.BaseConstant.Toutiao.s70009_toutiao_tuji
import com.lorvetro.BaseConstant.application
import com.lorvetro.module.R
import kotlinx.android.synthetic.main.fragment_cpu_adview.*

class CpuAdViewFragment : Fragment(R.layout.fragment_cpu_adview) {
    // Pairs of channel id and tab title; their order sets the page and tab order, and each id must
    // also appear in the `when` in `onPageSelected` to be reported.
    private val channels = arrayOf(
            1022 to "推荐",
            1057 to "视频",
            1081 to "热讯",
            1001 to "娱乐",
            1043 to "健康",
            1012 to "军事",
            1042 to "母婴",
            1035 to "生活",
            1068 to "图集",
            1025 to "搞笑"
    )
    // Built once when the fragment is constructed, so index i here always matches `channels[i]`.
    private val fragments = channels.map { CpuFragment.getInstance(it.first) }
    // Holds the first page until the pager shows one. After a restore the pager shows the pages
    // the child manager restored, not these.
    private var currentFragment = fragments.first()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With this behaviour only the visible page reaches RESUMED, and the other pages stop at
        // STARTED.
        viewPagerCpu.adapter = object : FragmentPagerAdapter(childFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int) = fragments[position]

            override fun getCount() = fragments.size
            override fun getPageTitle(position: Int) = channels[position].second

            // The pager calls this each time a page becomes the shown one, so `currentFragment`
            // follows swipes. The cast holds because `getItem` only returns CpuFragment pages.
            override fun setPrimaryItem(container: ViewGroup, position: Int, any: Any) {
                super.setPrimaryItem(container, position, any)
                currentFragment = any as CpuFragment
            }

            // Pages are kept alive; nothing is destroyed here
            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            }
        }
        // Builds the tabs from `getPageTitle`, so it has to run after the adapter is set.
        tabLayoutCpu.setupWithViewPager(viewPagerCpu)
        tabLayoutCpu.tabMode = TabLayout.MODE_SCROLLABLE
        viewPagerCpu.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Maps the selected position to its channel id and then to an event, e.g. position
                // 9 gives id 1025 and the funny-channel event. An id with no branch logs nothing.
                when (channels[position].first) {
                    1022 -> MobclickAgent.onEvent(application, s70001_toutiao_tuijian)
                    1057 -> MobclickAgent.onEvent(application, s70002_toutiao_ship)
                    1081 -> MobclickAgent.onEvent(application, s70003_toutiao_rexun)
                    1001 -> MobclickAgent.onEvent(application, s70004_toutiao_yule)
                    1025 -> MobclickAgent.onEvent(application, Toutiao.s70010_toutiao_gaoxiao)
                    1012 -> MobclickAgent.onEvent(application, s70006_toutiao_junshi)
                    1035 -> MobclickAgent.onEvent(application, s70008_toutiao_shenghuo)
                    1042 -> MobclickAgent.onEvent(application, s70007_toutiao_muying)
                    1043 -> MobclickAgent.onEvent(application, s70005_toutiao_jiankang)
                    1068 -> MobclickAgent.onEvent(application, s70009_toutiao_tuji)
                }

            }
        })
    }

    // Returns true when the current page's WebView stepped back, and false so the caller can
    // handle the back press itself.
    fun tryBack(): Boolean {
        return currentFragment.tryBack()
    }
}
