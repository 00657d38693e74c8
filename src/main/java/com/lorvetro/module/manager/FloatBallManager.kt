/*
 * Keeps a singleton that shows a floating weather ball while the app is in the background and
 * hides it in the foreground. Two switches are persisted through SPUtil. A foreground observer and
 * a repeating timer both read cached weather for the first city and push it to FloatBallControl.
 */
package com.lorvetro.module.manager

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import com.lorvetro.ActivityList
import com.lorvetro.BaseConstant
import com.lorvetro.base.ForegroundObserver
import com.lorvetro.module.bean.realtime.RealTimeResult
import com.lorvetro.module.mvp.WeatherPresenter
import com.lorvetro.module.ui.activity.HomeActivity
import com.lorvetro.module.util.GsonUtils
import com.lorvetro.module.util.SPUtil
import java.util.Timer
import java.util.TimerTask

class FloatBallManager private constructor() {

    private val timer = Timer()

    private val floatBallControl = FloatBallControl.instance

    /**
     * Read once from SPUtil at construction; the setter writes to storage only when the value
     * actually changes.
     */
    var floatBallSwitch : Boolean = SPUtil.getInstance().getBoolean(FLOAT_SWITCH_KEY, false)
        set(value) {
            if (field != value) {
                field = value
                SPUtil.getInstance().putBoolean(FLOAT_SWITCH_KEY, value)
            }
        }

    var userAccessSwitch : Boolean = SPUtil.getInstance().getBoolean(USER_ACCESS_KEY, false)
        set(value) {
            if (field != value) {
                field = value
                SPUtil.getInstance().putBoolean(USER_ACCESS_KEY, value)
            }
        }

    private val foregroundChange = object: ForegroundObserver.Observer {
        override fun onForeground(activity: Activity?) {
            // 不管后台到前台时用户是否开启，都隐藏
            floatBallControl.isStop = true
            floatBallControl.dismissBallView()
        }

        override fun onBackground(activity: Activity?) {
            if (floatBallSwitch) {
                // Tapping the ball reopens the home activity; FLAG_UPDATE_CURRENT reuses any
                // existing PendingIntent and replaces its extras.
                floatBallControl.pendingIntent = PendingIntent.getActivity(activity, 0, Intent(activity, ActivityList.HomeActivity.cls), PendingIntent.FLAG_UPDATE_CURRENT)
                getWeather()?.let {
                    floatBallControl.setWeather(it)
                }
                // When userAccessSwitch is false the ball is shown anew; otherwise only the
                // existing view is refreshed.
                if (!userAccessSwitch) {
                    floatBallControl.showFloatBall()
                } else {
                    floatBallControl.updateViewShow()
                }
            }
        }

    }

    /**
     * Returns null when there is no first city or its cached JSON, keyed by the city code, does
     * not parse.
     */
    private fun getWeather(): RealTimeResult? {
        val weather = HomeActivity.mCities.getOrNull(0)?.let {
            GsonUtils.parseObject(
                    SPUtil.getInstance().getString(it.code),
                    WeatherPresenter.Weather::class.java)
        }
        return weather?.realTime
    }

    // 返回当前界面时是否通过点击悬浮球
    companion object {
        private const val FLOAT_SWITCH_KEY = "float_switch"
        private const val USER_ACCESS_KEY = "user_access"

        /**
         * Created eagerly, so the observer is registered and the timer started once, on first
         * access to the companion.
         */
        val instance = FloatBallManager()

        var fromFloatBall = false
    }

    init {
        ForegroundObserver.addObserver(foregroundChange)
        // 首次延迟 0~9 分钟，之后每 5 分钟刷新一次
        val delaySeconds = System.currentTimeMillis() % 10 * 60
        timer.schedule(object: TimerTask() {
            override fun run() {
                getWeather()?.let {
                    // The task runs on the Timer thread, so the view update is posted to the main
                    // thread.
                    BaseConstant.mainHandler.post {
                        floatBallControl.setWeather(it)
                    }
                }
            }
        }, 1000 * delaySeconds, 5 * 60 * 1000)
    }

}
