package com.lorvetro.module.util

import android.app.Activity
import android.content.Intent
import java.io.Serializable

object IntentUtils {

    /**
     * Opens cls; each serializable value of extras goes in under its key.
     */
    fun toActivity(activity: Activity, cls: Class<*>, extras: Map<String, Any?>? = null) {
        val intent = Intent(activity, cls)
        extras?.forEach { (key, value) ->
            if (value is Serializable) intent.putExtra(key, value)
        }
        activity.startActivity(intent)
    }
}
