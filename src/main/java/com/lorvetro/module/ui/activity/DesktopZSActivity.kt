/*
 * Settings screen for desktop weather features, holding two switches for the floating ball and the
 * usage-access feature. Their stored flags live in FloatBallManager, but each switch shows on only
 * when its flag is set and the matching system permission is granted. Turning a switch on without
 * the permission resets it and sends the user to system settings. When that screen returns,
 * onActivityResult re-reads the permission and sets both the switch and the stored flag from it.
 */
package com.lorvetro.module.ui.activity

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.lorvetro.module.R
import com.lorvetro.module.base.ActionBarActivity
import com.lorvetro.module.manager.FloatBallManager
import com.lorvetro.module.weatherutil.UsageAccessHelp
import com.lorvetro.module.widget.OpenDesktopViewTipDialog

/**
 * 获取悬浮窗权限的 requestCode
 */
val MANAGE_OVERLAY_PERMISSION_CODE = 101

/**
 * 获取有查看使用权限的应用权限
 */
val USAGE_ACCESS_SETTINGS_PERMISSION_CODE = 102

class DesktopZSActivity : ActionBarActivity() {

    private lateinit var floatSwitch: SwitchCompat
    private lateinit var accessSwitch: SwitchCompat

    override fun getLayoutId(): Int {
        return R.layout.activity_desktop_zs
    }

    override fun initView() {
        setTitleText("桌面天气")
        val manager = FloatBallManager.instance
        floatSwitch = findViewById(R.id.sw_float_ball)
        accessSwitch = findViewById(R.id.sw_usage_access)
        // A revoked permission shows the switch as off without clearing the stored flag.
        floatSwitch.isChecked = manager.floatBallSwitch && Settings.canDrawOverlays(this)
        accessSwitch.isChecked = manager.userAccessSwitch && UsageAccessHelp.instance.isGranted(this)

        // The click listener runs after the switch has toggled, so isChecked is already the state
        // the user asked for.
        floatSwitch.setOnClickListener {
            if (!floatSwitch.isChecked) {
                manager.floatBallSwitch = false
            } else if (Settings.canDrawOverlays(this)) {
                manager.floatBallSwitch = true
            } else {
                // Reset first because permission is granted in another screen; onActivityResult
                // sets the final state.
                floatSwitch.isChecked = false
                val dialog = OpenDesktopViewTipDialog(this)
                dialog.openOnClick = View.OnClickListener {
                    dialog.dismiss()
                    // The package URI opens this app's own overlay entry rather than the full app
                    // list.
                    startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")), MANAGE_OVERLAY_PERMISSION_CODE)
                }
                dialog.noOpenOnClick = View.OnClickListener { dialog.dismiss() }
                dialog.show()
            }
        }

        accessSwitch.setOnClickListener {
            if (!accessSwitch.isChecked) {
                manager.userAccessSwitch = false
            } else if (UsageAccessHelp.instance.isGranted(this)) {
                manager.userAccessSwitch = true
            } else {
                accessSwitch.isChecked = false
                // This intent carries no package URI, so the user picks the app from the system
                // list.
                startActivityForResult(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), USAGE_ACCESS_SETTINGS_PERMISSION_CODE)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            MANAGE_OVERLAY_PERMISSION_CODE -> {
                // resultCode is not consulted; the permission itself is checked again, so the
                // result holds however the user left settings.
                floatSwitch.isChecked = Settings.canDrawOverlays(this)
                FloatBallManager.instance.floatBallSwitch = floatSwitch.isChecked
            }
            USAGE_ACCESS_SETTINGS_PERMISSION_CODE -> {
                accessSwitch.isChecked = UsageAccessHelp.instance.isGranted(this)
                FloatBallManager.instance.userAccessSwitch = accessSwitch.isChecked
            }
        }
    }
}
