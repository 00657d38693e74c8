/*
 * Checks which URL each of two WebView activities loads from its intent. policyUrl starts the
 * lorvetro WebViewActivity with the given extras and reads the last URL its WebView loaded.
 * type_key picks the policy page, url_key gives a page directly, and a file URL or no extra falls
 * back to a fixed page. The module's WebViewActivity builds its WebView inside a container, so
 * webIn searches the view tree for it.
 */
package cn.elvitor.weather.start

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.lorvetro.R
import com.lorvetro.WebViewActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.lorvetro.module.ui.activity.WebViewActivity as AgentWebViewActivity

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private fun policyUrl(extra: Intent.() -> Unit): String {
        val i = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).apply(extra)
        val a = Robolectric.buildActivity(WebViewActivity::class.java, i).setup().get()
        return shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl
    }

    /**
     * Depth-first search that checks v itself first and returns the first WebView found, or null
     * if there is none.
     */
    private fun webIn(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { webIn(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun pagesByIntent() {
        val p = policyUrl { putExtra("type_key", 1) }
        // The message argument shows the actual URL when the prefix check fails.
        assertTrue(p, p.startsWith("https://policy.host.example/android/privacy_policy2.html?packageName=cn.elvitor.weather&type=1&app_name="))
        assertTrue(policyUrl { putExtra("type_key", 0) }.contains("&type=0&"))
        assertEquals("https://pages.example/a", policyUrl { putExtra("url_key", "https://pages.example/a") })
        // A file URL is not loaded; the same fallback page is used as with no extra at all.
        assertEquals("http://www.baidu.com", policyUrl { putExtra("url_key", "file:///data/x.html") })
        assertEquals("http://www.baidu.com", policyUrl { })

        val i = Intent(RuntimeEnvironment.getApplication(), AgentWebViewActivity::class.java)
            .putExtra("url_key", "https://pages.example/b")
        val a = Robolectric.buildActivity(AgentWebViewActivity::class.java, i).setup().get()
        val web = webIn(a.findViewById(com.lorvetro.module.R.id.view))!!
        assertEquals("https://pages.example/b", shadowOf(web).lastLoadedUrl)
    }
}
