package com.lorvetro.module.weatherutil

import java.util.Calendar

object DateUtils {

    /**
     * A calendar at the given time in seconds since the epoch.
     */
    fun getCalendar(seconds: String): Calendar {
        val cal = Calendar.getInstance()
        cal.timeInMillis = seconds.toLong() * 1000
        return cal
    }
}
