/*
 * Checks the ARouter groups ad and weather. Loading both into one map must register exactly three
 * routes, each pointing at its activity class, with the group taken from the first path segment
 * and the path stored in lower case. Each destination is also resolved through the package
 * manager, so an activity missing from the manifest fails.
 */
package cn.elvitor.weather.start

import android.content.Intent
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.routes.`ARouter$$Group$$ad`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$weather`
import com.elvitor.ad.SplashActivity
import com.elvitor.ad.SplashActivityAD
import com.lorvetro.module.ui.activity.HomeActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RouteTest {
    @Test
    fun groupsRegisterTheirRoutes() {
        val atlas = HashMap<String, RouteMeta>()
        `ARouter$$Group$$ad`().loadInto(atlas)
        `ARouter$$Group$$weather`().loadInto(atlas)
        val want = mapOf(
            "/ad/main/SplashActivity" to SplashActivity::class.java,
            "/ad/main/SplashActivityAD" to SplashActivityAD::class.java,
            "/weather/main/HomeActivity" to HomeActivity::class.java
        )
        assertEquals(want.keys, atlas.keys)
        val app = RuntimeEnvironment.getApplication()
        for ((path, cls) in want) {
            val m = atlas[path]!!
            assertEquals(cls, m.destination)
            assertEquals(path.split("/")[1], m.group)
            // e.g. /ad/main/SplashActivity must be stored as /ad/main/splashactivity.
            assertEquals(path.lowercase(), m.path)
            assertNotNull(app.packageManager.resolveActivity(Intent(app, cls), 0))
        }
    }
}
