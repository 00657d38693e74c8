package testutil

import android.os.Looper
import com.lorvetro.module.util.SPUtil
import org.robolectric.Shadows.shadowOf
import stubserver.Servers
import java.io.File

/** Starts the server stand-ins with the sample weather data. */
fun startServers(): Servers = Servers.start(File("src/test/resources/weather-sample.json"))

/** Runs the main looper until [done] holds: answers come back on OkHttp's threads first. */
fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** SPUtil keeps its SharedPreferences across Robolectric's per-test applications: start each test afresh. */
fun freshPrefs() {
    SPUtil::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}
