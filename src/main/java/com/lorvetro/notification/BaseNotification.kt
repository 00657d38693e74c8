/*
 * Posts a low-importance notification on the fixed "weather" channel, taking its custom layout and
 * tap action from the two abstract methods. On Android 8.0 and later the channel is created before
 * the build. The id is the hash of the subclass's class name, so a later send from the same
 * subclass replaces its earlier notification.
 */
package com.lorvetro.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.lorvetro.R

/**
 * A notification with custom views: subclasses give the views and the tap target.
 */
abstract class BaseNotification(val context: Context) {

    abstract fun getRemoteViews(): RemoteViews

    abstract fun getPendingIntent(): PendingIntent

    fun sendNotification(title: String, content: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every send. Creating a channel whose id already exists does not reset the
            // importance the user chose for it.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "天气", NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(content)
            .setCustomContentView(getRemoteViews())
            .setContentIntent(getPendingIntent())
            .build()
        manager.notify(javaClass.name.hashCode(), notification)
    }

    companion object {
        private const val CHANNEL_ID = "weather"
    }
}
