package com.lorvetro.module.weatherutil

import java.text.SimpleDateFormat
import java.util.Locale

object TimeUtils {

    /**
     * The "HH:mm" of a time written in the given pattern; null when it does not parse.
     */
    fun getHoursByString(time: String, pattern: String): String? {
        return try {
            val date = SimpleDateFormat(pattern, Locale.CHINA).parse(time) ?: return null
            SimpleDateFormat("HH:mm", Locale.CHINA).format(date)
        } catch (e: Exception) {
            null
        }
    }
}
