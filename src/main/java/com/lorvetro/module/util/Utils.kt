package com.lorvetro.module.util

import android.app.Activity
import com.lorvetro.module.base.BaseApplication

object Utils {

    /**
     * The activities alive now, oldest first.
     */
    fun getActivityList(): List<Activity> = BaseApplication.activities.toList()
}
