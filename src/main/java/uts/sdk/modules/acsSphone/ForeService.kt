/*
 * Keeps the SIP phone service alive from a foreground Android service. onCreate starts a check
 * every 30 seconds that calls startSipService whenever SipService reports it is not ready.
 * onStartCommand posts an ongoing notification and moves the service to the foreground. onDestroy
 * leaves the foreground and cancels the check. The timer field links onCreate to onDestroy, with
 * -1 meaning no interval was set. startSipService reads the global mWebAppHostWrapper, so a
 * restart starts nothing until a login has stored a non-empty user name.
 */
package uts.sdk.modules.acsSphone

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.sipphone.sdk.SipService

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.clearInterval
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals
import io.dcloud.uts.setInterval

open class ForeService : Service() {
    /**
     * Handle returned by setInterval; -1 is the value onDestroy tests before clearing.
     */
    open var  timer : Number = -1
    /**
     * Binding is not offered, so the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
    override fun onCreate() {
        super.onCreate()

        // 定时检查 SipService 是否就绪，未就绪则重新启动
        timer = setInterval(fun(){
          console.log("ForeService.timer->SipService.isReady()=",SipService.isReady());
          // Errors from the restart are caught and logged so they don't escape the interval
          // callback.
          if( SipService.isReady()==false ){
              try {
                  startSipService();
              }catch (e:Throwable){
                  console.log(e);
              }
          }
        },30000);
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        console.log("ForeService->onStartCommand")
        // 注册通道 ; 建立通知，附加到通道
        // 通知的积极性 android 8.0 版本增加了通知的渠道概念，用户可以选择关闭指定渠道的通知。
        //创建通知渠道
        var builder = NotificationCompat.Builder(this,"示例物业-门禁服务")
        builder.setAutoCancel(true)//点击通知后自动清除
        builder.setContentTitle("示例物业门禁") //设置通知栏标题
        builder.setContentText("服务正在运行") //设置通知栏显示内容
        builder.setWhen(System.currentTimeMillis()) //通知产生的时间，会在通知信息里显示
        builder.setPriority(3)//设置优先级
        // 设置不可被清除
        builder.setOngoing(true)
        //向通知添加声音、闪灯和振动效果的最简单、最一致的方式是使用当前的用户默认设置，使用defaults属性 <允许手机正常通知>
        //使用默认的声音，默认震动，默认呼吸灯
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        //android 8.0 版本增加渠道概念 <新建一个渠道设置通知状态栏>
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // setChannelId below replaces the id given to the Builder constructor, so on Android
            // 8+ the notification goes to this newly created channel.
            var channelId = "channelId"+System.currentTimeMillis();
            var manager = UTSAndroid.appContext!!.getSystemService(
                NOTIFICATION_SERVICE
            ) as NotificationManager
            //创建渠道，重要性为 IMPORTANCE_HIGH
            var  mNotificationChannel = NotificationChannel(channelId, "示例物业-门禁服务", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(mNotificationChannel);
            builder.setChannelId(channelId);
        }
        //不设置通知点击之后的意图
        builder.setContentIntent(null); var  notification = builder.build();
        // 990 is the notification id; a service started with startForegroundService, as in
        // tryToStartForeService, must call startForeground soon or the system raises an error.
        startForeground(990, notification);
        return super.onStartCommand(intent, flags, startId)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Passing true also removes the notification.
        stopForeground(true);
        //取消定时器
        if( !numberEquals(timer, -1) ){
          clearInterval(timer);
        }
    }
}
