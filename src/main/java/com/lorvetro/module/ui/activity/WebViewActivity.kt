package com.lorvetro.module.ui.activity

import android.view.WindowManager
import android.widget.LinearLayout

import com.just.agentweb.AgentWeb
import com.lorvetro.module.R
import com.lorvetro.module.base.BaseActivity

class WebViewActivity : BaseActivity() {


    /**
     * Null until initView runs; back handling then treats it as having no history.
     */
    private var agentWeb: AgentWeb? = null

    companion object {
        const val URL_KEY = "url_key"
    }

    override fun getLayoutId() = R.layout.act_webview_cjy

    override fun initView() {
        // A missing URL extra falls back to a fixed default page instead of failing.
        val url = intent.getStringExtra(URL_KEY) ?: "http://www.baidu.com"

        // The view with id view must be a LinearLayout; match-parent params make the web page
        // fill it.
        agentWeb = AgentWeb.with(this).setAgentWebParent(
                findViewById<LinearLayout>(R.id.view),
                LinearLayout.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT
                )
        )
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(url)
    }

    override fun onBackPressed() {
        // Go back in the web history first; leave the screen only when there is none
        if (!(agentWeb?.back() ?: false)) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        agentWeb?.destroy()
        super.onDestroy()
    }


}
