/*
 * Robolectric tests for the consent step, both as AgreementDialog and as AgreementActivity.
 * Pressing open before ticking the box only shows the refusal toast; ticking then pressing open
 * sets BaseConstant.isAgreement and closes; close declines. Both forms share checkLinks, which
 * taps the two policy links and checks that each starts WebViewActivity with its type_key.
 */
package cn.elvitor.weather.start

import android.app.Activity
import android.content.Intent
import android.view.View
import com.lorvetro.AgreementActivity
import com.lorvetro.AgreementDialog
import com.lorvetro.BaseConstant
import com.lorvetro.R
import com.lorvetro.WebViewActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.freshPrefs

@RunWith(RobolectricTestRunner::class)
class AgreementTest {
    private val refuse = "请先勾选同意《隐私政策》和《用户协议》"

    @Before
    fun setUp() = freshPrefs()

    private fun checkLinks(act: Activity, root: (Int) -> View) {
        // xieyi must open type 1 and fuwu type 0; the -1 default makes an intent without type_key
        // fail.
        for ((id, type) in listOf(R.id.xieyi to 1, R.id.fuwu to 0)) {
            root(id).performClick()
            // If a click starts nothing this is null, and the test fails on the next line.
            val i: Intent = shadowOf(act).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, i.component!!.className)
            assertEquals(type, i.getIntExtra("type_key", -1))
        }
    }

    @Test
    fun dialogNeedsTickThenContinues() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        var ok = 0
        var no = 0
        // The lambdas count continue and decline calls, so each can be checked to fire exactly
        // once.
        val d = AgreementDialog(act, { ok++ }, { no++ })
        d.show()
        d.findViewById<View>(R.id.open).performClick()
        assertEquals(refuse, ShadowToast.getTextOfLatestToast())
        assertFalse(BaseConstant.isAgreement)
        assertTrue(d.isShowing)
        checkLinks(act) { d.findViewById(it) }
        d.findViewById<View>(R.id.imageSelect).performClick()
        d.findViewById<View>(R.id.open).performClick()
        // The second open after the tick must not call continue again: ok stays 1 once the dialog
        // is dismissed.
        d.findViewById<View>(R.id.open).performClick()
        assertEquals(1, ok)
        assertTrue(BaseConstant.isAgreement)
        assertFalse(d.isShowing)

        val d2 = AgreementDialog(act, { ok++ }, { no++ })
        d2.show()
        // Close on a fresh dialog calls decline and dismisses without touching ok.
        d2.findViewById<View>(R.id.close).performClick()
        assertEquals(1, no)
        assertEquals(1, ok)
        assertFalse(d2.isShowing)
    }

    @Test
    fun activityNeedsTickDeclineGives222() {
        val a = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        a.findViewById<View>(R.id.open).performClick()
        assertEquals(refuse, ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        // Back does not finish the activity while the box is unticked.
        a.onBackPressed()
        assertFalse(a.isFinishing)
        checkLinks(a) { a.findViewById(it) }
        a.findViewById<View>(R.id.imageSelect).performClick()
        a.findViewById<View>(R.id.open).performClick()
        assertTrue(a.isFinishing)
        assertTrue(BaseConstant.isAgreement)
        // Agreeing finishes without result code 222; only declining, checked on b below, sets it.
        assertNotEquals(222, shadowOf(a).resultCode)

        val b = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        b.findViewById<View>(R.id.close).performClick()
        assertTrue(b.isFinishing)
        assertEquals(222, shadowOf(b).resultCode)
    }
}
