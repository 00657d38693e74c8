/*
 * Entry page that shows a font-size illustration and offers two ways into the home screen. The
 * first button sets AbstractHomeActivity.showTextSizeSet so the home screen opens its text-size
 * sheet on resume. Both buttons finish this page so back does not return to it.
 */
package com.lorvetro.module.ui.activity

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lorvetro.ActivityList
import com.lorvetro.module.R
import com.lorvetro.module.base.BaseActivity

class BootPageActivity:BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_boot_page_weather
    }

    override fun initView() {
        Glide.with(this)
            .load(R.drawable.font_size)
            .into(findViewById<ImageView>(R.id.image))

        // The home class is resolved at runtime, so any AbstractHomeActivity subclass can serve as
        // the target.
        val intent = Intent(this, ActivityList.HomeActivity.getCls())

        findViewById<Button>(R.id.button1).setOnClickListener {
            AbstractHomeActivity.showTextSizeSet = true
            startActivity(intent)
            finish()
        }

        findViewById<Button>(R.id.button2).setOnClickListener {
            startActivity(intent)
            finish()
        }

    }
}
