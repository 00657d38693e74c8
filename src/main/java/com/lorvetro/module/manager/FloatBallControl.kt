/*
 * Keeps a small weather bubble floating over other apps in a WindowManager overlay window, and
 * swaps it for a centered weather card when tapped. A background loop checks every 800 ms and,
 * through the main handler, adds the bubble when the app is not in the foreground and the top
 * package is in Constant.SYSTEM_DESKTOP_PACKAGENAME, removing it otherwise. The shared flags
 * isAdded and isContentShow stop views being added or removed twice, and the open card blocks
 * every bubble change. setWeather fills both views; updateViewShow starts or restarts the loop.
 */
package com.lorvetro.module.manager

import android.animation.ValueAnimator
import android.app.PendingIntent
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.lorvetro.BaseConstant
import com.lorvetro.module.Constant
import com.lorvetro.module.R
import com.lorvetro.module.base.Constants
import com.lorvetro.module.bean.realtime.RealTimeResult
import com.lorvetro.module.ui.activity.HomeActivity
import com.lorvetro.module.weatherutil.UsageAccessHelp
import com.lorvetro.module.weatherutil.WeatherUtils

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Only the companion instance builds it, so the views, layout params and flags exist once per
 * process, created from the application context.
 */
class FloatBallControl private constructor(val context: Context) {

    private val windowManager: WindowManager by lazy {
        context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /**
     * isAdded tracks whether the bubble is attached and isContentShow tracks the card; each is set
     * only after addView or removeView returns without throwing.
     */
    private var isAdded: Boolean = false // 是否已增加悬浮球
    private var isContentShow: Boolean = false //是否已显示content视图

    //<editor-fold defaultstate="collapsed" desc="定义成员变量">
    private val wmParams = WindowManager.LayoutParams()  //窗口属性
    /**
     * Copied from wmParams each time the card opens, so it keeps the bubble's type, flags and
     * format, and only its size and position change.
     */
    private var wmParamsContent = WindowManager.LayoutParams()  //窗口属性


    private val displayMetrics = context.resources.displayMetrics
    /**
     * Bubble size in pixels; at density 3, 48 dp and 125 dp give 144 px high and 375 px wide.
     */
    private val viewHeight =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, displayMetrics).toInt()
    private val viewWidth =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125f, displayMetrics).toInt()
    /**
     * Starting position, set in init; drags move wmParams directly and never update these.
     */
    private var currentX: Int = 0
    private var currentY: Int = 0
    /**
     * Pixels dragged since ACTION_DOWN, summed as |dx|+|dy| per step; ACTION_UP uses it to tell a
     * tap from a drag.
     */
    private var moveLength: Int = 0

    private var view: View? = null
    private var contentView: View? = null

    //悬浮球
    private var group1: Group? = null
    private var group2: Group? = null
    private var gWeather_g1: TextView? = null
    private var gWendu_g1: TextView? = null
    private var image_g1: ImageView? = null
    private var gWeather_g2: TextView? = null
    private var gWendu_g2: TextView? = null
    private var image_g2: ImageView? = null

    //内容栏目
    private var local:TextView? = null
    private var weatherIcon:ImageView? = null
    private var wenDu:TextView? = null
    private var weatherDes:TextView? = null
    private var windDirection:TextView? = null
    private var frameAd:FrameLayout? = null
    private var gotoHome:Button? = null
    private var closeBtn:View? = null
    //</editor-fold>

    //定时线程
    private val executors: ThreadPoolExecutor by lazy {
        // Core size 0, at most one thread, unbounded queue: the loop runs on one worker, a second
        // submission waits until the running loop ends, and an idle worker exits after 30 seconds.
        ThreadPoolExecutor(
            0, 1, 30L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue()
        )
    }

    /**
     * Written on the main thread and read by the worker's loop, so Volatile makes a stop visible
     * on the next pass.
     */
    @Volatile
    var isStop = false


    //视图显示隐藏线程
    private val updateViewShowRunnable: Runnable by lazy {
        Runnable {
            while (!isStop) {
                // While the card is open the loop changes nothing, so the bubble cannot appear
                // under it.
                if (!isContentShow) {//弹出框隐藏的时候才检测
                    if (BaseConstant.isForeground()) { // 程序在前台显示
                        // 是否已显示悬浮球
                        if (isAdded) {
                            // 隐藏悬浮球
                            BaseConstant.mainHandler.post { dismissBallView() }
                        }
                    } else {
                        // Window changes never run on this worker; every add or remove is posted
                        // to mainHandler, and isAdded is checked again inside the post before
                        // showFloatBall.
                        val packageName = UsageAccessHelp.instance.getTopAppName(BaseConstant.application)
                        Log.e("packageName", packageName)
                        // when(true) takes the first true branch, so any package missing from the
                        // desktop list falls to else and hides the bubble.
                        when (true) {
                            //只判断是否在系统桌面，让球显示出来
                            Constant.SYSTEM_DESKTOP_PACKAGENAME.contains(packageName) -> {
                                BaseConstant.mainHandler.post {
                                    if (!isAdded) {
                                        showFloatBall()
                                    }
                                }
                            }
                            else -> {
                                // 是否已显示悬浮球
                                if (isAdded) {
                                    // 隐藏悬浮球
                                    BaseConstant.mainHandler.post { dismissBallView() }
                                }
                            }
                        }
                    }
                }
                // isStop is read only once per pass, so a stop can take up to 800 ms.
                Thread.sleep(800)
            }
        }
    }

    init {
        // Puts the bubble flush with the right and bottom edges, e.g. x = 1080 - 375 = 705 on a
        // 1080-px-wide screen.
        currentX = displayMetrics.widthPixels - viewWidth
        currentY = displayMetrics.heightPixels - viewHeight
        //<editor-fold defaultstate="collapsed" desc="初始化wmParams">
        wmParams.packageName = context.packageName
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input and touches outside the bubble reach the
        // app below.
        wmParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                or WindowManager.LayoutParams.FLAG_SCALED
                or WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR)


        // Before Android O an overlay uses TYPE_SYSTEM_ALERT; from O on, apps must use
        // TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT // 系统提示类型,重要
        } else {
            wmParams.type =  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }

        wmParams.format = PixelFormat.RGBA_8888
        wmParams.gravity = Gravity.START or Gravity.TOP
        wmParams.width = viewWidth
        wmParams.height = viewHeight

        wmParams.x = currentX
        wmParams.y = currentY
        //</editor-fold>

        if (view == null) {
            val mInflater = LayoutInflater.from(context)
            // A null parent is passed because the window manager, not a view hierarchy, hosts
            // these views; the lookups below need them inflated first.
            view = mInflater.inflate(R.layout.suspension_ball_weather, null)
            contentView = mInflater.inflate(R.layout.suspension_content_weather,null)
            viewOnTouchListener()
            group1 = view?.findViewById(R.id.group1)
            group2 = view?.findViewById(R.id.group2)
            gWeather_g1 = view?.findViewById(R.id.gWeather_g1)
            gWendu_g1 = view?.findViewById(R.id.gWendu_g1)
            image_g1 = view?.findViewById(R.id.image_g1)
            gWeather_g2 = view?.findViewById(R.id.gWeather_g2)
            gWendu_g2 = view?.findViewById(R.id.gWendu_g2)
            image_g2 = view?.findViewById(R.id.image_g2)
            local = contentView?.findViewById(R.id.local)
            weatherIcon = contentView?.findViewById(R.id.weatherIcon)
            wenDu = contentView?.findViewById(R.id.wenDu)
            weatherDes = contentView?.findViewById(R.id.weatherDes)
            windDirection = contentView?.findViewById(R.id.windDirection)
            frameAd = contentView?.findViewById(R.id.frameAd)
            gotoHome = contentView?.findViewById(R.id.gotoHome)
            closeBtn = contentView?.findViewById(R.id.closeBtn)
        }
    }

    private var lastX: Float = 0f
    private var lastY: Float = 0f

    //悬浮球滑动方法
    private fun viewOnTouchListener() {
        view?.setOnTouchListener { v, event ->
            when (event.action) {
                // Raw screen coordinates are stored, not view-local ones, because the view itself
                // moves during the drag.
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX
                    lastY = event.rawY
                    moveLength = 0
                }
                MotionEvent.ACTION_UP -> {
                    //吸附至左边或者右边
                    val animate = when {
                        // Snaps to the side holding the bubble's center; e.g. x = 400 and width
                        // 375 on a 1080-px screen give 587 > 540, so it slides from 400 to 705.
                        wmParams.x + viewWidth / 2 > displayMetrics.widthPixels / 2 -> {
                            //大于屏幕一半，就贴边到右边𠃊
                            val from = wmParams.x
                            val to = displayMetrics.widthPixels - viewWidth
                            // Background and group switch at once inside apply, before the
                            // animation runs; group1 shows on the right edge, group2 on the left.
                            ValueAnimator.ofInt(from,to).apply {
                                v.setBackgroundResource(R.drawable.shape_suspension_right)
                                group1?.visibility = View.VISIBLE
                                group2?.visibility = View.GONE
                            }
                        }
                        else -> {
                            val value = wmParams.x
                            ValueAnimator.ofInt(value,0).apply {
                                v.setBackgroundResource(R.drawable.shape_suspension_left)
                                group1?.visibility = View.GONE
                                group2?.visibility = View.VISIBLE
                            }
                        }
                    }
                    animate.apply{
                        interpolator = AccelerateInterpolator() //开始的时候速度比较慢，然后开始加速
                        duration = 100
                        addUpdateListener {
                            wmParams.x = it.animatedValue as Int
                            // A tap removes the bubble just after the animation starts, so later
                            // frames skip updateViewLayout on the detached view.
                            if (isAdded){
                                windowManager.updateViewLayout(v, wmParams)
                            }
                        }
                    }.start()

                    // Under 15 px of total movement is a tap: the loop stops, the bubble is
                    // removed, then the card shown. dismissBallView must run before
                    // showContentView sets isContentShow, or its guard would block the removal.
                    if (moveLength < 15) { // 没有移动,此时算点击
                        FloatBallManager.fromFloatBall = true
                        isStop = true
                        dismissBallView()
                        showContentView()
                    } else {
                        FloatBallManager.fromFloatBall = false
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // Deltas are cut to whole pixels; when both are 0 the event is dropped without
                    // updating lastX/lastY, so sub-pixel moves add up until they reach a pixel.
                    val dx = event.rawX - lastX
                    val dy = event.rawY - lastY

                    val movedX = dx.toInt()
                    val movedY = dy.toInt()

                    val absX = Math.abs(movedX)
                    val absY = Math.abs(movedY)

                    if (absX < 1 && absY < 1) {
                        // safe filter
                        return@setOnTouchListener true
                    }

                    wmParams.y += movedY
                    wmParams.x += movedX

                    lastX = event.rawX
                    lastY = event.rawY

                    windowManager.updateViewLayout(v, wmParams)

                    // E.g. steps of (3,-4) and (5,2) add up to 14, still a tap.
                    moveLength += absX + absY
                }
            }
            true
        }

    }

    //天气更新
    fun setWeather(weather:RealTimeResult){
        // A missing temperature or skycon leaves those fields showing their earlier values.
        weather.result?.temperature?.let {
            gWendu_g1?.text  = it.toString()
            gWendu_g2?.text = it.toString()
            wenDu?.text = it.toString()
        }

        weather.result?.skycon?.let {
            val weatherStr = Constants.map[it]
            // A skycon with no icon entry falls back to the launcher icon.
            var weatherIconResourceId = Constants.mapIcon[it] ?: R.mipmap.ic_launcher
            gWeather_g1?.text = weatherStr
            image_g1?.setImageResource(weatherIconResourceId)
            gWeather_g2?.text = weatherStr
            image_g2?.setImageResource(weatherIconResourceId)
            weatherIcon?.setImageResource(weatherIconResourceId)
            weatherDes?.text = weatherStr
        }

        val degree = weather.result?.wind?.direction?.toInt()?: 0
        windDirection?.text = WeatherUtils.getWindDirection(degree)

        // Shows the first entry of HomeActivity.mCities, or clears the label when that list is
        // empty.
        val city = HomeActivity.mCities.firstOrNull()
        local?.text = city?.affiliation
    }

    //可以重新启动显示
    var pendingIntent:PendingIntent? = null
    /**
     * An exception from addView is printed and isContentShow stays false.
     */
    private fun showContentView(){
        try {
            contentView?.let {
                wmParamsContent.copyFrom(wmParams)
                //弹出的布局设置大小位置
                val contentViewWidth =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 269f, displayMetrics)
                        .toInt()
                val contentViewHeight =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310f, displayMetrics)
                        .toInt()

                //显示在中间位置
                val currentX = (displayMetrics.widthPixels - contentViewWidth) / 2
                // Centers the card; e.g. 269 dp at density 3 is 807 px, so x = (1080 - 807) / 2 =
                // 136.
                val currentY = (displayMetrics.heightPixels - contentViewHeight) / 2

                //最终顶点坐标
                wmParamsContent.x = currentX
                wmParamsContent.y = currentY

                wmParamsContent.width = contentViewWidth
                wmParamsContent.height = contentViewHeight

                windowManager.addView(it, wmParamsContent)
                isContentShow = true
                closeBtn?.setOnClickListener {
                    dismissContentView()
                }
                gotoHome?.setOnClickListener {
                    pendingIntent?.send()
                }
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun dismissContentView(){
        try {
            contentView?.let {
                windowManager.removeView(it)
                isContentShow = false
                // Brings the bubble back directly, because the tap stopped the loop and nothing
                // here restarts it.
                showFloatBall()
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * A second call, or a call while the card is open, does not add the view again.
     */
    fun showFloatBall() {
        if (!isAdded && !isContentShow) {
            try {
                windowManager.addView(view, wmParams)
                isAdded = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //隐藏视图
    fun dismissBallView(){
        // The bubble is left in place while the card is open; isAdded stays true if removal
        // throws.
        if (isAdded && !isContentShow){
            try {
                windowManager.removeView(view)
                isAdded = false
            } catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    //视图显示隐藏线程启动
    fun updateViewShow(){
        // The stop flag is cleared first; the loop is queued on the worker 500 ms later.
        isStop = false
        BaseConstant.mainHandler.postDelayed({
            executors.execute(updateViewShowRunnable)
        },500)
    }

    companion object {

        /**
         * SYNCHRONIZED lazy creation yields one controller shared by all threads.
         */
        val instance: FloatBallControl by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            FloatBallControl(BaseConstant.application)
        }
    }

}
