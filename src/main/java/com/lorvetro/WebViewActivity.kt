/*
 * Shows one web page full screen and picks its address from the launching intent. With no type
 * extra, it loads the URL extra if its scheme is http or https, and otherwise a fixed fallback
 * page. With a type, it builds a privacy-policy address from the package name, the type and the
 * app name. initWebView configures the WebView and loads the page. The lifecycle and back-press
 * overrides pass pause, resume, history and destroy through to that same WebView.
 */
package com.lorvetro

import android.net.Uri
import android.os.Build
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lorvetro.module.base.BaseActivity
import com.lorvetro.module.util.PackageUtils

class WebViewActivity : BaseActivity() {


    companion object{
        const val TYPE_KEY = "type_key"
        const val URL_KEY = "url_key"
    }

    override fun getLayoutId(): Int = R.layout.act_webview

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .keyboardEnable(true).init()
        // -1 is the sentinel for no type extra, for example when the caller passes only URL_KEY.
        val type = intent.getIntExtra(TYPE_KEY,  -1)
        val url:String = if (type == -1) {
            intent.getStringExtra(URL_KEY)?.takeIf { isWebUrl(it) } ?: "http://www.baidu.com"
        } else {
            "https://policy.host.example/android/privacy_policy2.html?packageName=${packageName}&type=${type}&app_name=${PackageUtils.getAppName(this)}"
        }
        initWebView(url)
    }


    /**
     * Nullable because it is only assigned in initWebView; the lifecycle overrides use safe calls
     * on it.
     */
    private var webView: WebView? = null

    private fun isWebUrl(url: String): Boolean {
        val scheme = Uri.parse(url).scheme ?: return false
        return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
    }

    private  fun initWebView(url: String){
        webView = findViewById(R.id.webView)
        webView?.webChromeClient = WebChromeClient()
        webView?.apply {
            val webSettings = settings

            webSettings.javaScriptEnabled = true
            // 设置可以支持缩放
            webSettings.setSupportZoom(true)
            // 使用WebView内置的缩放组件
            webSettings.builtInZoomControls = true
            // 关闭webview中缩放按钮
            webSettings.displayZoomControls = false
            webSettings.domStorageEnabled = true
            // Pages are always fetched from the network instead of being served from the cache.
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
            // 设置可以访问文件
            webSettings.allowFileAccess = true
            // Pages opened from file URLs cannot read other file URLs or other origins.
            webSettings.allowFileAccessFromFileURLs = false
            webSettings.allowUniversalAccessFromFileURLs = false
            //设置自动加载图片
            webSettings.loadsImagesAutomatically = true
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            webSettings.defaultTextEncodingName = "utf-8"
            // 兼容https和Http
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            webViewClient = object : WebViewClient() {
                // Returning false makes this WebView load every link itself, so followed pages
                // build the history used by onBackPressed.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    return false
                }
            }
            loadUrl(url)
        }
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onBackPressed() {
        // Back first walks the WebView history and only closes the activity once that history is
        // empty.
        if (webView?.canGoBack() == true) webView?.goBack() else finish()

    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.destroy()
    }
}
