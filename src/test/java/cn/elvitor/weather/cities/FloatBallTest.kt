/*
 * Robolectric tests of the floating weather ball: DesktopZSActivity's ball and usage-access
 * switches, granting the overlay and usage permissions through faked activity results, and the
 * overlay windows that appear once the app's activities are stopped. setUp clears both switches on
 * the shared FloatBallManager.instance and points FloatBallControl at this test's window manager.
 * tearDown sets isStop on the control, clears the switches again and shuts the servers down. The
 * helpers read overlay views back from the shadow window manager, send touches, move activities to
 * the background and record foreground-app events that the usage-access mode reacts to.
 */
package cn.elvitor.weather.cities

import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerImpl
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.lorvetro.base.ForegroundObserver
import com.lorvetro.module.R
import com.lorvetro.module.manager.FloatBallControl
import com.lorvetro.module.manager.FloatBallManager
import com.lorvetro.module.ui.activity.DesktopZSActivity
import com.lorvetro.module.ui.activity.HomeActivity
import com.lorvetro.module.ui.activity.MANAGE_OVERLAY_PERMISSION_CODE
import com.lorvetro.module.ui.activity.USAGE_ACCESS_SETTINGS_PERMISSION_CODE
import com.lorvetro.module.util.SPUtil
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowUsageStatsManager
import org.robolectric.shadows.ShadowWindowManagerImpl
import stubserver.Servers
import testutil.startServers
import testutil.waitFor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FloatBallTest {
    /**
     * Read once, when the test instance is built; each test method gets a new instance, so it
     * always holds the current test's application.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A singleton shared by every test in the run, which is why setUp and tearDown reset its
     * switches instead of relying on a new object.
     */
    private val manager = FloatBallManager.instance

    @Before
    fun setUp() {
        freshState()
        manager.floatBallSwitch = false
        manager.userAccessSwitch = false
        // The field is set with a null receiver, so it is static and would otherwise carry its
        // value from an earlier test into this one.
        ForegroundObserver::class.java.getDeclaredField("started").apply { isAccessible = true }.setInt(null, 0)
        // the ball's holder outlives the app that made it: point it at this test's window manager
        FloatBallControl::class.java.getDeclaredField("windowManager\$delegate").apply { isAccessible = true }
            .set(FloatBallControl.instance, lazyOf(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager))
    }

    @After
    fun tearDown() {
        // The control is a singleton too, so its isStop flag is left set for whatever runs after
        // this test.
        FloatBallControl.instance.isStop = true
        manager.floatBallSwitch = false
        manager.userAccessSwitch = false
        Servers.shutdown()
    }

    /**
     * Only windows whose layout params have type TYPE_APPLICATION_OVERLAY are counted, so dialogs
     * and activity windows are ignored; desktopBall calls single() on the result, so exactly one
     * overlay must be attached at those points.
     */
    private fun views(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManagerImpl).views
            .filter { (it.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }

    /**
     * Builds a one-pointer event at the given x and a fixed y of 500, with zero down and event
     * times, and sends it through dispatchTouchEvent so the view's own touch handling runs.
     */
    private fun touch(v: View, action: Int, x: Float) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 500f, 0))

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Pauses and stops each controller in turn, then drains the main looper so work posted from
     * onStop has run before the caller looks for overlays.
     */
    private fun background(vararg cs: ActivityController<out Activity>) {
        cs.forEach { it.pause().stop() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun grantResult(c: ActivityController<DesktopZSActivity>, code: Int, action: String) {
        // Pulls started-for-result intents off the shadow until one has the requested code,
        // dropping any others; if none matches, first throws NoSuchElementException.
        val r = generateSequence { shadowOf(c.get()).nextStartedActivityForResult }.first { it.requestCode == code }
        assertEquals(action, r.intent.action)
        // RESULT_OK with no data is delivered, so the activity re-checks the permission itself;
        // callers set the permission state before this call.
        shadowOf(c.get()).receiveResult(r.intent, Activity.RESULT_OK, null)
    }

    /**
     * Adds a MOVE_TO_FOREGROUND event for pkg, stamped with the current wall-clock time, to the
     * shadow UsageStatsManager, so code that reads recent usage events sees pkg as the app in
     * front.
     */
    private fun foreground(pkg: String) = Shadow.extract<ShadowUsageStatsManager>(app.getSystemService(UsageStatsManager::class.java))
        .addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
            .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build())

    @Test
    fun desktopBall() {
        startServers()
        saveCities(beijing())
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // HomeActivity loads weather in the background; this blocks until something is stored
        // under the key "000000" before the desk page is built.
        waitFor { SPUtil.getInstance().getString("000000").isNotEmpty() }
        val desk = Robolectric.buildActivity(DesktopZSActivity::class.java).setup()
        val ball = desk.get().findViewById<SwitchCompat>(R.id.sw_float_ball)
        // Without the overlay permission the click leaves the switch off and shows a dialog whose
        // open button starts the overlay settings screen for a result.
        ball.performClick()
        assertFalse(ball.isChecked)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.open).performClick()
        // Granted before the result arrives, so the activity's check on return sees it and turns
        // the switch on.
        ShadowSettings.setCanDrawOverlays(true)
        grantResult(desk, MANAGE_OVERLAY_PERMISSION_CODE, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        assertTrue(ball.isChecked)
        assertTrue(manager.floatBallSwitch)

        // With both activities stopped, exactly one overlay, the ball, is attached.
        background(desk, home)
        val v = views().single()
        // the ball must not hold the display awake
        assertEquals(0, (v.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The ball shows the saved weather: temperature 26.0, the weather text and the matching
        // day icon.
        assertEquals("26.0", text(v, R.id.gWendu_g1))
        assertEquals("晴", text(v, R.id.gWeather_g1))
        assertEquals(R.drawable.ic_day_00, shadowOf(v.findViewById<ImageView>(R.id.image_g1).drawable).createdFromResId)
        // Drag from x=1000 to x=100 and release; after 300 ms of animation the ball's x is 0, at
        // the left edge, with group2 visible.
        touch(v, MotionEvent.ACTION_DOWN, 1000f)
        touch(v, MotionEvent.ACTION_MOVE, 100f)
        touch(v, MotionEvent.ACTION_UP, 100f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(0, (v.layoutParams as WindowManager.LayoutParams).x)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.group2).visibility)
        // A down and up at the same x with no move counts as a tap and swaps the ball for a
        // different overlay, the detail panel.
        touch(v, MotionEvent.ACTION_DOWN, 50f)
        touch(v, MotionEvent.ACTION_UP, 50f)
        shadowOf(Looper.getMainLooper()).idle()
        val panel = views().single()
        assertNotSame(v, panel)
        assertEquals("北京市", text(panel, R.id.local))
        assertEquals("26.0", text(panel, R.id.wenDu))
        // Drains activities already started on the application, so the next read returns the one
        // gotoHome starts.
        while (shadowOf(app).nextStartedActivity != null) continue
        panel.findViewById<View>(R.id.gotoHome).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Closing the panel brings back the same ball view object, not a new one.
        panel.findViewById<View>(R.id.closeBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(v, views().single())
        // Bringing HomeActivity to the front again removes every overlay.
        home.restart()
        assertTrue(views().isEmpty())

        val access = desk.get().findViewById<SwitchCompat>(R.id.sw_usage_access)
        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // With the usage-stats op at MODE_IGNORED the access switch stays off after a click; the
        // mode becomes MODE_ALLOWED before the settings result is delivered.
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        access.performClick()
        assertFalse(access.isChecked)
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        grantResult(desk, USAGE_ACCESS_SETTINGS_PERMISSION_CODE, Settings.ACTION_USAGE_ACCESS_SETTINGS)
        assertTrue(access.isChecked)
        assertTrue(manager.userAccessSwitch)
        background(home)
        // In usage-access mode the ball follows the foreground package: com.example.other keeps it
        // hidden, com.android.launcher3 shows it, and the other package hides it again.
        foreground("com.example.other")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Real time, not looper time, so work off the main thread can run before the looper is
        // drained again.
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(views().isEmpty())
        foreground("com.android.launcher3")
        waitFor { views().isNotEmpty() }
        foreground("com.example.other")
        waitFor { views().isEmpty() }
        // Puts the app in front again so the test ends with no overlay attached.
        home.restart()
    }

    @Test
    fun switchesPersistAndOffShowsNoBall() {
        // The private no-arg constructor lets the test build new instances beside the singleton;
        // each one reads back what an earlier instance set, so the switches persist beyond a
        // single object.
        val make = FloatBallManager::class.java.getDeclaredConstructor().apply { isAccessible = true }
        manager.floatBallSwitch = true
        manager.userAccessSwitch = true
        val restored = make.newInstance()
        assertTrue(restored.floatBallSwitch)
        assertTrue(restored.userAccessSwitch)
        restored.floatBallSwitch = false
        restored.userAccessSwitch = false
        val again = make.newInstance()
        assertFalse(again.floatBallSwitch)
        assertFalse(again.userAccessSwitch)

        ShadowSettings.setCanDrawOverlays(true)
        val desk = Robolectric.buildActivity(DesktopZSActivity::class.java).setup()
        val ball = desk.get().findViewById<SwitchCompat>(R.id.sw_float_ball)
        // The switch starts checked; clicking it clears floatBallSwitch on the singleton, and
        // backgrounding the activity then attaches no overlay.
        assertTrue(ball.isChecked)
        ball.performClick()
        assertFalse(manager.floatBallSwitch)
        background(desk)
        assertTrue(views().isEmpty())
    }
}
