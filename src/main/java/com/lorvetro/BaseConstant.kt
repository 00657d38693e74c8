/*
 * Holds app-wide values for the base code: the Application set by BaseApplication.onCreate, a
 * main-thread Handler, and the channel. It also reads package and version name from the package
 * manager, the agreement flag from SPUtil, and foreground state from ForegroundObserver.
 */
package com.lorvetro

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.lorvetro.base.ForegroundObserver
import com.lorvetro.module.util.SPUtil

object BaseConstant {
    /**
     * Must be set before packageName, versionName or isAgreement is read, since an unset lateinit
     * throws.
     */
    lateinit var application: Application

    val mainHandler = Handler(Looper.getMainLooper())

    var channel = ""

    val packageName: String
        get() = application.packageName

    val versionName: String
        get() = application.packageManager.getPackageInfo(packageName, 0).versionName ?: ""

    /**
     * True while the launch splash exists.
     */
    var fromStart = false

    val isAgreement: Boolean
        get() = SPUtil.getInstance().getBoolean("agreement", false)

    fun isForeground() = ForegroundObserver.isForeground

    /**
     * Analytics event ids of the news channels.
     */
    object Toutiao {
        /**
         * The ten ids run in one sequence, 70001 to 70010.
         */
        const val s70001_toutiao_tuijian = "70001"
        const val s70002_toutiao_ship = "70002"
        const val s70003_toutiao_rexun = "70003"
        const val s70004_toutiao_yule = "70004"
        const val s70005_toutiao_jiankang = "70005"
        const val s70006_toutiao_junshi = "70006"
        const val s70007_toutiao_muying = "70007"
        const val s70008_toutiao_shenghuo = "70008"
        const val s70009_toutiao_tuji = "70009"
        const val s70010_toutiao_gaoxiao = "70010"
    }
}
