/*
 * Shows one channel's content in a WebView that a ViewSwitcher swaps with an error view. When the
 * view is created it applies WebView settings, asks CpuInfoManager for the channel's URL and loads
 * that URL in the callback. A load error stores `failUrl` and flips to the error view, and the
 * retry click flips back and reloads that URL. `onPageStarted` clears `failUrl`. Hosts call
 * `tryBack` for back navigation.
 */
package com.lorvetro.module.ui.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.baidu.mobads.CpuInfoManager
import com.lorvetro.module.R
import com.lorvetro.module.util.LogUtils
import kotlinx.android.synthetic.main.fragment_cpu.*

class CpuFragment : Fragment(R.layout.fragment_cpu) {
    // URL of the last load that failed; it is null again as soon as any page starts loading.
    private var failUrl: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initSettings()

        // The switcher holds the WebView and the error view, and this makes the WebView the one
        // shown on each new view.
        if (viewSwitcher.currentView != webView) {
            viewSwitcher.showNext()
        }

        // The channel id comes from `getInstance` arguments, with 1022 when none is set. The
        // callback may run after the view is gone, hence the null-safe `webView` calls.
        CpuInfoManager.getCpuInfoUrl(context, "YOUR_BAIDU_CPU_APP_ID", arguments?.getInt(ID_KEY)
                ?: 1022) { newCpuInfoUrl ->
            webView?.removeJavascriptInterface("searchBoxJavaBridge_")
            webView?.removeJavascriptInterface("accessibility")
            webView?.removeJavascriptInterface("accessibilityTraversal")
            webView?.loadUrl(newCpuInfoUrl)
            LogUtils.i(newCpuInfoUrl, "百度内容联盟")
        }

        reLoading.setOnClickListener {
            if (viewSwitcher.currentView != webView) {
                viewSwitcher.showNext()
            }

            // Reloads the URL recorded by `onReceivedError`.
            webView?.loadUrl(failUrl!!)
        }
    }

    private fun initSettings() {
        webView?.settings?.apply {
            javaScriptEnabled = true

            useWideViewPort = true

            loadWithOverviewMode = true

            // The mixed-content setting exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

            //support zoom
            setSupportZoom(true)
            //设置内置的缩放控件
            builtInZoomControls = true
            //隐藏原生的缩放控件
            displayZoomControls = false
            domStorageEnabled = true
            //使用默认缓存模式
            cacheMode = WebSettings.LOAD_DEFAULT
            //不允许访问本地文件
            allowFileAccess = false
            //支持通过JS打开新窗口
            javaScriptCanOpenWindowsAutomatically = true
            //支持自动加载图片
            loadsImagesAutomatically = true
            defaultTextEncodingName = "utf-8"
        }

        webView?.webViewClient = object : WebViewClient() {

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                this@CpuFragment.failUrl = failingUrl

                // Synthetic view lookups return null once the fragment has no view, so a late
                // error callback stops here after recording the URL.
                if (null == viewSwitcher) return
                if (viewSwitcher?.currentView == webView) {
                    viewSwitcher?.showNext()
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                this@CpuFragment.failUrl = null
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Links with this scheme are handed to Android as ACTION_VIEW, and returning true
                // keeps the WebView from loading them. If no app can open the link, the exception
                // is caught and printed. All other URLs return false, so the WebView loads them
                // itself.
                if (url.startsWith("dyhelper://")) {
                    try {
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return true
                } else {
                    return false
                }
            }
        }

        // Downloads are not handled in the page; the URL is passed to whatever app takes
        // ACTION_VIEW for it.
        webView?.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
            val uri = Uri.parse(url)

            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // For example, progress 40 shows the bar at 40, and 100 hides it until the next
                // load reports less.
                if (newProgress == 100) {
                    progressBar?.visibility = View.GONE
                } else {
                    if (progressBar?.visibility != View.VISIBLE) {
                        progressBar?.visibility = View.VISIBLE
                    }

                }

                progressBar?.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        }
    }

    override fun onDestroyView() {
        // Destroyed before super so the WebView is released while the view still exists.
        webView?.destroy()
        super.onDestroyView()
    }

    fun tryBack(): Boolean {
        // Moves one step back in the WebView's history when it has one.
        return if (webView?.canGoBack() == true) {
            webView?.goBack()
            true
        } else {
            false
        }
    }

    companion object {
        private const val ID_KEY = "id_key"
        /**
         * The channel goes into the arguments bundle, which is where `onViewCreated` reads it
         * from.
         */
        fun getInstance(channel: Int) =
                CpuFragment().apply {
                    val args = bundleOf(ID_KEY to channel)
                    arguments = args
                }
    }
}
