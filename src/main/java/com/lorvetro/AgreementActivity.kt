/*
 * Shows a full-screen consent screen whose tick box must be selected before the open button
 * records acceptance under the "agreement" preference key and closes the activity. The close
 * button instead returns result code 222 and finishes, and the back key does nothing, so the user
 * must pick one of the two buttons. The two text links open WebViewActivity with a type_key
 * choosing which agreement page to show.
 */
package com.lorvetro

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.lorvetro.module.util.SPUtil
import kotlinx.android.synthetic.main.activity_agreement_base.*

class AgreementActivity : AppCompatActivity() {

    // Becomes true after the first accepted click, so finish() is requested only once even if open
    // is tapped again.
    private var isToAct = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement_base)
        ImmersionBar.with(this)
            .statusBarColor("#00000000")
            .statusBarDarkFont(true)
            .init()
        // Starts unchecked, so open only proceeds after an explicit tap toggles the selected
        // state.
        imageSelect.isSelected = false
        imageSelect.setOnClickListener {
            it.isSelected = !it.isSelected
        }
        open.setOnClickListener {
            if (imageSelect.isSelected) {
                // The flag is written before finishing, so whatever reads "agreement" later sees
                // the acceptance.
                SPUtil.getInstance().putBoolean("agreement", true)
                if (!isToAct) {
                    finish()
                }
                isToAct = true
            } else {
                Toast.makeText(this, "请先勾选同意《隐私政策》和《用户协议》", Toast.LENGTH_SHORT).show()
            }
        }
        close.setOnClickListener {
            // The caller can tell a decline apart from the normal finish that follows acceptance,
            // which sets no result.
            setResult(222)
            finish()
        }
        xieyi.setOnClickListener {   //隐私协议
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("type_key", 1)
            startActivity(intent)
        }
        fuwu.setOnClickListener {  //用户协议
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("type_key", 0)
            startActivity(intent)
        }
    }

    // Left empty so back cannot dismiss the screen without a choice.
    override fun onBackPressed() {}
}
