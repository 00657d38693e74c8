/*
 * Builds a weather notification from a NotifcationBean. getRemoteViews inflates the
 * notification_weather layout and fills its icon and five text views from the bean.
 * getPendingIntent opens the home activity when the notification is tapped. The bean's fields are
 * read each time getRemoteViews runs, so changes made to them show on the next build.
 */
package com.lorvetro.module.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import com.lorvetro.ActivityList
import com.lorvetro.module.R
import com.lorvetro.notification.BaseNotification

class WeatherNotification(context: Context, val notificationBean: NotifcationBean): BaseNotification(context) {

    override fun getRemoteViews(): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, R.layout.notification_weather)
        remoteViews.run {
            // srcId defaults to 0, so the icon gets resource id 0 unless a caller sets it first.
            setImageViewResource(R.id.icon, notificationBean.srcId)
            setTextViewText(R.id.wenDu, notificationBean.wendu)
            setTextViewText(R.id.wenDuInterval, notificationBean.wenduInterval)
            setTextViewText(R.id.weather, notificationBean.weather)
            setTextViewText(R.id.air, notificationBean.air)
            setTextViewText(R.id.local, notificationBean.local)
        }
        return remoteViews
    }

    override fun getPendingIntent(): PendingIntent {
        // With request code 0 and FLAG_UPDATE_CURRENT, later calls return the same PendingIntent
        // and replace its extras rather than creating another one.
        return PendingIntent.getActivity(context, 0, Intent(context, ActivityList.HomeActivity.cls), PendingIntent.FLAG_UPDATE_CURRENT)
    }

}
