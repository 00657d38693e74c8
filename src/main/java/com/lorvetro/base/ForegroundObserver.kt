/*
 * Counts started activities. When the count goes from 0 to 1, it tells observers the app is in the
 * foreground. After an earlier trip to the background, it also starts the activity bound to
 * SplashActivityAD. init must register it with the Application before the count means anything.
 */
package com.lorvetro.base

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.lorvetro.ActivityList
import com.lorvetro.BaseConstant

/**
 * Counts started activities to tell foreground from background. On a return from the background
 * it opens the return ad, unless isShowAd was cleared (that skips one return) or the splash runs.
 */
object ForegroundObserver : Application.ActivityLifecycleCallbacks {

    interface Observer {
        fun onForeground(activity: Activity?)
        fun onBackground(activity: Activity?)
    }

    /**
     * Clearing it stops only the next return ad, since the next foreground start sets it back to
     * true.
     */
    @JvmField
    var isShowAd = true

    private val observers = mutableListOf<Observer>()

    @Volatile
    private var started = 0

    /**
     * Stays true after the first background, so the cold start shows no return ad but every later
     * return can.
     */
    private var wasBackground = false

    val isForeground: Boolean
        get() = started > 0

    fun init(app: Application) {
        app.registerActivityLifecycleCallbacks(this)
    }

    fun addObserver(observer: Observer) {
        observers.add(observer)
    }

    override fun onActivityStarted(activity: Activity) {
        // Only the 0-to-1 step counts as entering the foreground; moving between activities keeps
        // the count above 0.
        if (started++ == 0) {
            observers.forEach { it.onForeground(activity) }
            if (wasBackground && isShowAd && !BaseConstant.fromStart) {
                // Nothing opens if no class was bound to SplashActivityAD.
                ActivityList.SplashActivityAD.cls?.let { activity.startActivity(Intent(activity, it)) }
            }
            isShowAd = true
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // At 0 no activity is started, so the app is in the background.
        if (--started == 0) {
            wasBackground = true
            observers.forEach { it.onBackground(activity) }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
