/*
 * Starts the launcher SplashActivity under Robolectric and checks three things: it calls
 * System.exit, it is finishing, and its latest toast has the expected text.
 */
package cn.elvitor.weather

import com.elvitor.ad.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private class ExitCalled : SecurityException()

    @Test
    fun launcherRefusesThisBuild() {
        val previous = System.getSecurityManager()
        /**
         * A temporary SecurityManager makes System.exit throw ExitCalled, so the test JVM keeps
         * running. checkPermission does nothing, so every other check passes.
         */
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw ExitCalled()
        })
        var controller: ActivityController<SplashActivity>? = null
        val exited = try {
            controller = Robolectric.buildActivity(SplashActivity::class.java)
            controller.setup()
            false
        } catch (e: ExitCalled) {
            true
        } finally {
            // Restored in finally so later tests run without the exit trap.
            System.setSecurityManager(previous)
        }
        assertTrue(exited)
        /**
         * controller is assigned before setup(), so it is non-null even when setup threw
         * ExitCalled.
         */
        assertTrue(controller!!.get().isFinishing)
        assertEquals("该应用遭到篡改，请下载官方应用", ShadowToast.getTextOfLatestToast())
    }
}
