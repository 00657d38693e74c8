/*
 * Robolectric test of PermissionUtils.askPermission from an AgreementActivity: an explaining
 * dialog comes first, cancel declines, and go leads to the system permission request, whose answer
 * is fed back by hand. The grant and deny callbacks are counted in ok and no, which build up
 * across the steps of the single test, so the order of the steps matters. The test covers four
 * answers: a denial while rationale is allowed, a denial with rationale off, a grant, and a later
 * ask once granted.
 */
package cn.elvitor.weather.start

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.lorvetro.AgreementActivity
import com.lorvetro.R
import com.lorvetro.base.ForegroundObserver
import com.lorvetro.permission.PermissionUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    private val perm = Manifest.permission.ACCESS_FINE_LOCATION
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity.
     */
    private val a = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
    private var ok = 0
    private var no = 0
    /**
     * Prefix of the platform's request-permissions intent extras, used both to read the requested
     * names and to build the answer.
     */
    private val extra = "android.content.pm.extra"

    private fun ask(): Dialog {
        PermissionUtils.askPermission(a, "定位用于天气", listOf(perm), { ok++ }, { no++ })
        return ShadowDialog.getLatestDialog()
    }

    /** Taps "go" in the explaining dialog, then answers the system request; returns the pop dialog. */
    private fun goAndAnswer(grant: Boolean): Dialog {
        ask().findViewById<View>(R.id.confirmBtn).performClick()
        // Go clears isShowAd, so coming back from the system request does not count as a return
        // that shows an ad.
        assertFalse(ForegroundObserver.isShowAd)
        val pop = ShadowDialog.getLatestDialog()
        assertTrue(pop.isShowing)
        shadowOf(Looper.getMainLooper()).idle()
        val req = shadowOf(a).nextStartedActivityForResult.intent
        assertArrayEquals(arrayOf(perm), req.getStringArrayExtra("$extra.REQUEST_PERMISSIONS_NAMES"))
        // Granting in the shadow application makes permission checks report granted, matching the
        // result code sent below.
        if (grant) shadowOf(app).grantPermissions(perm)
        val r = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Delivers the answer through onActivityResult with names and results arrays, in the form
        // the system returns them.
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, Intent()
            .putExtra("$extra.REQUEST_PERMISSIONS_NAMES", arrayOf(perm))
            .putExtra("$extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(r)))
        shadowOf(Looper.getMainLooper()).idle()
        return pop
    }

    /**
     * Drains every started activity and is true if any of them is the app-details settings page
     * for cn.elvitor.weather; draining empties the queue, so each call sees only activities
     * started since the last one.
     */
    private fun settingsOpened() = generateSequence { shadowOf(a).nextStartedActivity }
        .any { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS && it.dataString == "package:cn.elvitor.weather" }

    @Test
    fun askPermissionPaths() {
        val d = ask()
        assertEquals("定位用于天气", d.findViewById<TextView>(R.id.tv_msg).text.toString())
        d.findViewById<View>(R.id.cancelBtn).performClick()
        assertEquals(0 to 1, ok to no)
        assertFalse(d.isShowing)

        // With rationale still allowed, a denial only calls decline, dismisses the pop dialog and
        // opens no settings.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(perm, true)
        assertFalse(goAndAnswer(false).isShowing)
        assertEquals(0 to 2, ok to no)
        assertFalse(settingsOpened())

        // With rationale off (the user chose not to be asked again), a denial also sends the user
        // to the app's settings.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(perm, false)
        goAndAnswer(false)
        assertEquals(0 to 3, ok to no)
        assertTrue(settingsOpened())

        assertFalse(goAndAnswer(true).isShowing)
        assertEquals(1 to 3, ok to no)
        val last = ShadowDialog.getLatestDialog()
        // Once granted, asking again calls grant at once and shows no new dialog, so the latest
        // dialog is still the old one.
        assertSame(last, ask())
        assertEquals(2 to 3, ok to no)
    }
}
