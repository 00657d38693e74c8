/*
 * Robolectric tests that the home page, exit dialog, settings page and address page add no views
 * to their ad containers when no ad fills. They also check that showing the exit dialog on the
 * Huawei channel fetches no ads config. Each test starts with cleared SPUtil state and the local
 * servers, and shuts the servers down after. settle() is the shared wait step: it waits until a
 * page has stored its ads config, lets the ad callbacks run, then clears the key so the next
 * page's fetch can be seen.
 */
package cn.elvitor.weather.start

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.lorvetro.BaseConstant
import com.lorvetro.module.R
import com.lorvetro.module.ui.activity.AddressActivity
import com.lorvetro.module.ui.activity.HomeActivity
import com.lorvetro.module.ui.activity.SettingActivity
import com.lorvetro.module.util.SPUtil
import com.lorvetro.module.widget.ExitDialog
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.Servers
import testutil.startServers
import testutil.waitFor
import testutil.freshPrefs

@RunWith(RobolectricTestRunner::class)
class AdPagesTest {
    @Before
    fun setUp() {
        freshPrefs()
        startServers()
    }

    @After
    fun tearDown() = Servers.shutdown()

    /**
     * Counts leaf views under v, where a ViewGroup with no children counts 0 and any other View
     * counts 1; e.g. a layout holding one TextView and an empty FrameLayout gives 1, so an empty
     * ad container gives 0.
     */
    private fun leaves(v: View): Int =
        if (v is ViewGroup) (0 until v.childCount).sumOf { leaves(v.getChildAt(it)) } else 1

    /** Waits for the page's ads config to arrive and the SDK's "no ad" to be handled. */
    private fun settle() {
        // A non-empty value means the page's config request has come back; waitFor gives up after
        // 5 seconds.
        waitFor { SPUtil.getInstance().getString("ads_config").isNotEmpty() }
        // Gives callbacks started on other threads time to be posted before the main looper is
        // drained.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        // Without clearing, the next settle() would pass at once on this page's value.
        SPUtil.getInstance().putString("ads_config", "")
    }

    @Test
    fun pagesStayEmptyAndHuaweiExitFetchesNoAd() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        settle()
        assertEquals(0, leaves(home.findViewById(R.id.ll_native_ad)))
        val exit = ExitDialog(home)
        exit.show()
        settle()
        assertEquals(0, leaves(exit.findViewById(R.id.ll_native_ad)))

        // The channel is static, so the vivo value holds for both activities built in the loop.
        BaseConstant.channel = "_vivo"
        for (cls in listOf(SettingActivity::class.java, AddressActivity::class.java)) {
            val a = Robolectric.buildActivity(cls).setup().get()
            settle()
            assertEquals(0, leaves(a.findViewById(R.id.frameLayout)))
            assertEquals(0, leaves(a.findViewById(R.id.bannerAd)))
        }

        BaseConstant.channel = "_huawei"
        ExitDialog(home).show()
        // waitFor cannot wait for something not to happen, so a fixed pause is used, and the key
        // cleared by the last settle() must still be empty.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", SPUtil.getInstance().getString("ads_config"))
    }
}
