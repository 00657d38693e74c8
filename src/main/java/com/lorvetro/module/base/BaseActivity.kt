/*
 * Base for the app's screens. onCreate prepares the context, a LoadingDialog and an ImmersionBar,
 * then sets the layout from getLayoutId. That layout goes either straight in or, when
 * isActionBar() is true, inside fl_content of activity_base.
 */
package com.lorvetro.module.base

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.lorvetro.module.R
import com.lorvetro.module.widget.loading.LoadingDialog

/**
 * Sets the subclass layout (under an ActionBar with id actionbar when isActionBar()); initView runs
 * once the subclasses' onCreate is done.
 */
abstract class BaseActivity : AppCompatActivity() {

    protected lateinit var mContext: Activity
    protected lateinit var mImmersionBar: ImmersionBar
    /**
     * Made in onCreate; reading any of these earlier throws, as they are lateinit.
     */
    protected lateinit var loadingDialog: LoadingDialog

    protected abstract fun getLayoutId(): Int

    protected abstract fun initView()

    protected open fun isActionBar() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        loadingDialog = LoadingDialog(this)
        // Made here, but bar settings take effect only when initImmersionBar calls init.
        mImmersionBar = ImmersionBar.with(this)
        if (isActionBar()) {
            setContentView(R.layout.activity_base)
            // The subclass layout is attached inside fl_content, under the rest of activity_base.
            layoutInflater.inflate(getLayoutId(), findViewById<ViewGroup>(R.id.fl_content), true)
        } else {
            setContentView(getLayoutId())
        }
    }

    /** After every onCreate override, so that ActionBarActivity's actionBar is there for initView. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        initView()
    }

    protected fun initImmersionBar(color: Int) {
        // Sets only the status bar color, then applies the bar.
        mImmersionBar.statusBarColor(color).init()
    }

    fun visible(vararg views: View) {
        views.forEach { it.visibility = View.VISIBLE }
    }

    fun gone(vararg views: View) {
        views.forEach { it.visibility = View.GONE }
    }

    /**
     * Extension for a single view inside subclasses; the vararg gone above hides several at once.
     */
    protected fun View.gone() {
        visibility = View.GONE
    }
}
