/*
 * Posts an "Out of the fence" notification that names a dog and a fence, through the
 * NotificationManager obtained from App.instance. Each notify call builds a fresh
 * NotificationCompat builder. On API 26 and above, building first creates the OUT_OF_THE_FENCE
 * channel with lights, vibration and secret lock-screen visibility. The notification is then
 * posted under the next value of an in-memory counter, so earlier alerts stay in place.
 */
package com.brasalor.newdogneck.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context.NOTIFICATION_SERVICE
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat

import com.brasalor.newdogneck.App
import com.brasalor.newdogneck.R

object NotifyUtils {
    /**
     * Post-incremented in notify, so each alert in this process gets its own id and none replaces
     * another; the counter is not persisted and starts again at 0.
     */
    private var id = 0
    private var channelId = "OUT_OF_THE_FENCE"
    private var channelName = "OUT_OF_THE_FENCE"

    /**
     *  弹出通知
     */
    fun notify(dogName: String, fenceName: String) {
        getNotificationManager()
            .notify(
                id++, getNotificationBuilder(dogName, fenceName)
                    .build()
            )
    }

    private fun getNotificationBuilder(
        dogName: String,
        fenceName: String
    ): NotificationCompat.Builder {
        //8.0后必须创建渠道
        if (Build.VERSION.SDK_INT >= 26) {
            val notificationChannel =
                NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            notificationChannel.canBypassDnd() //可否绕过，请勿打扰模式
            notificationChannel.enableLights(true) //闪光
            notificationChannel.lockscreenVisibility =
                Notification.VISIBILITY_SECRET //锁屏不显示通知
            notificationChannel.lightColor = Color.RED //指定闪光是的灯光颜色
            notificationChannel.canShowBadge() //桌面lauchable显示角标
            notificationChannel.enableVibration(true) //是否允许震动
            notificationChannel.audioAttributes
            notificationChannel.group //获取通知渠道组
            notificationChannel.setBypassDnd(true) //可否绕过，请勿打扰模式
            notificationChannel.vibrationPattern =
                longArrayOf(100, 100, 200) //震动的模式 震3次，第一次100，第二次100，第三次200毫秒
            notificationChannel.shouldShowLights() //是否会闪光
            // Creating a channel whose id already exists adds no duplicate, so this runs on every
            // notify; the system keeps any settings the user changed.
            getNotificationManager().createNotificationChannel(notificationChannel)
        }
        // The builder carries the channel id, which API 26 and above uses to apply the channel's
        // settings; setAutoCancel removes the alert when it is tapped.
        return NotificationCompat.Builder(
            App.instance,
            channelId
        )
            .setContentTitle("Out of the fence")
            .setContentText("Dog:$dogName   Fence:$fenceName") //设置通知文本
            .setSmallIcon(R.mipmap.logo) //设置小图标
            .setAutoCancel(true)
    }

    private fun getNotificationManager(): NotificationManager {
        return App.instance
            .getSystemService(NOTIFICATION_SERVICE)
                as NotificationManager
    }
}
