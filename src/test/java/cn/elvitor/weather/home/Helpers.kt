/*
 * Shared helpers for the home and weather tests: they reset stored preferences and HomeActivity's
 * static text-size state, seed the saved city list before launching HomeActivity, reach the
 * WeatherFragment pages of its ViewPager, read text and private fields, drain the main looper and
 * drag a page to refresh it.
 */
package cn.elvitor.weather.home

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.lorvetro.module.R
import com.lorvetro.module.bean.locate.City
import com.lorvetro.module.ui.activity.AbstractHomeActivity
import com.lorvetro.module.ui.activity.HomeActivity
import com.lorvetro.module.ui.fragment.WeatherFragment
import com.lorvetro.module.util.SPUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import testutil.freshPrefs

/** Preferences of this test's application; the app's singleton outlives Robolectric's per-test app. */
fun freshHome() {
    freshPrefs()
    // These text-size settings are static on AbstractHomeActivity, so they survive from one test
    // to the next unless cleared here.
    AbstractHomeActivity.saveTextSizeRelative = 0
    AbstractHomeActivity.showTextSizeSet = false
}

/**
 * The province is used for three of the fields and null for the fifth; city("北京", "110000", "北京市")
 * puts "北京市" in all three.
 */
fun city(name: String, code: String, province: String) = City(name, code, province, province, null, province)

fun home(vararg saved: City): ActivityController<HomeActivity> {
    // Written as JSON under "home_cities" before the activity is built, so HomeActivity reads the
    // list during setup; the looper is drained once afterwards.
    SPUtil.getInstance().putString("home_cities", Gson().toJson(saved))
    return Robolectric.buildActivity(HomeActivity::class.java).setup().also { idle() }
}

fun weatherPage(a: HomeActivity, i: Int) =
    (a.findViewById<ViewPager>(R.id.viewPager).adapter as FragmentPagerAdapter).getItem(i) as WeatherFragment

fun page(a: HomeActivity, i: Int): View = weatherPage(a, i).requireView()

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * getDeclaredField searches only the receiver's own class, so a field inherited from a superclass
 * throws NoSuchFieldException.
 */
fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

/**
 * With the default zero duration only tasks already due run; a longer duration also moves the
 * looper clock forward.
 */
fun idle(d: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(d)

/** Drags a page's content down past the refresh threshold. */
fun pull(p: View) {
    val rl = p.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
    // Down at y=0, move to y=600, up at y=600, all at x=10, passed straight to the refresh
    // layout's onTouchEvent.
    for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)) {
        rl.onTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
    }
}
