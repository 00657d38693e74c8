package com.lorvetro.module.weatherutil

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Process

/**
 * Usage access: whether it is granted, and the app last brought to the foreground.
 */
class UsageAccessHelp private constructor() {

    private var topApp = ""
    private var lastQuery = 0L

    fun isGranted(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) ==
                AppOpsManager.MODE_ALLOWED
    }

    /**
     * Reads the usage events since the last call (the last hour on the first); "" when none is known.
     */
    @Synchronized
    fun getTopAppName(context: Context): String {
        val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val end = System.currentTimeMillis()
        val events = manager.queryEvents(if (lastQuery == 0L) end - 60 * 60 * 1000 else lastQuery, end)
        lastQuery = end
        val event = UsageEvents.Event()
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event)
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                topApp = event.packageName
            }
        }
        return topApp
    }

    companion object {
        val instance = UsageAccessHelp()
    }
}
