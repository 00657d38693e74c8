/*
 * Wraps a WayZ location client so that a caller-supplied listener receives each non-null location
 * fix. Construction builds the option and the client at once, so start and stop can be called
 * straight away. The client asks for a fix every 5000 ms, with fast location off and repeated (not
 * one-shot) locating. start registers an anonymous callback that forwards fixes and logs errors,
 * and stop halts updates on the same client.
 */
package com.lorvetro

import android.content.Context
import com.wayz.location.WzException
import com.wayz.location.WzLocation
import com.wayz.location.WzLocationClient
import com.wayz.location.WzLocationClientOption
import com.wayz.location.WzLocationListener
import com.lorvetro.module.util.LogUtils

/**
 * 定位帮助类
 */
class WayZLocationHelper(val context:Context, val listener:LocationListener){
    private lateinit var client: WzLocationClient
    private lateinit var option: WzLocationClientOption
    companion object{
        /**
         * Lives in the companion object, so it is shared by every instance and starts as true.
         */
        var needTipLocationEnable=true
    }
    init {

        // Both lateinit fields are set here, before start or stop can be reached.
        initLocationOption()
    }

    private fun initLocationOption(){
        //初始化定位参数
        option = WzLocationClientOption()
        //设置定位间隔
        option.setInterval(5000)
        //是否使用快速定位
        option.setFastLocation(false)
        //是否只进行一次定位
        option.setOnceLocate(false)
        //初始化定位客户端
        client = WzLocationClient(context, option)
    }
    fun start(){
        client.startLocation(object : WzLocationListener {
            override fun onLocationReceived(location: WzLocation?) {
                if (null != location) {
                    listener.receiveLocation(location)
                }
            }

            override fun onLocationError(exception: WzException?) {
                // Falls back to a fixed message when the exception or its message is null.
                LogUtils.e(exception?.errorMessage ?: "定位出错了")
            }
        })
    }

    fun stop(){
        client.stopLocation()
    }

    inner class MyLocationListener:WzLocationListener{

        /**
         * Null fixes are dropped, so the outer listener only ever gets a non-null location.
         */
        override fun onLocationReceived(location: WzLocation?) {
            if (null != location) {
                listener.receiveLocation(location)
            }
        }

        override fun onLocationError(exception: WzException?) {
            exception?.errorMessage
        }

    }

    interface LocationListener{
        fun receiveLocation(location: WzLocation)
    }

}
