package com.lorvetro.module.weatherutil

import android.app.Activity
import com.lorvetro.module.util.Utils

object ActivityUtils {

    /**
     * Finishes the activities above the newest one of cls (and that one too when isIncludeSelf);
     * false when none of cls is open.
     */
    fun finishToActivity(cls: Class<out Activity>, isIncludeSelf: Boolean): Boolean {
        val activities = Utils.getActivityList()
        if (activities.none { it.javaClass == cls }) return false
        for (activity in activities.asReversed()) {
            if (activity.javaClass == cls) {
                if (isIncludeSelf) activity.finish()
                return true
            }
            activity.finish()
        }
        return true
    }
}
