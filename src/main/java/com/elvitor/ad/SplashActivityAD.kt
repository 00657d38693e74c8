/*
 * Shows the "start_page" ad in splash_container through an AdController built with
 * setLoading(true). It has no agreement check, SDK setup or onward navigation of its own. Back and
 * Home key events are consumed, and the controller is destroyed along with the activity.
 */
package com.elvitor.ad

import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.elvitor.ad.manager.AdController

class SplashActivityAD : AppCompatActivity() {
    lateinit var adController: AdController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_ad)
        adController = AdController.Builder(this, "start_page")
            .setContainer(findViewById<FrameLayout>(R.id.splash_container))
            .setLoading(true)
            .create()
        adController.show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        adController.destroy()
    }
}
