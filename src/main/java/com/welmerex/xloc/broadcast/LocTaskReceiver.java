/*
 * Keeps LocalService running by reacting to system broadcasts. After boot it schedules a repeating
 * alarm that sends a package-specific action back to this receiver, and on unlock it schedules a
 * single alarm with that same action. That action, or a media mount, starts the service.
 */
package com.welmerex.xloc.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import com.welmerex.xloc.config.Global;
import com.welmerex.gaea.client.util.LogUtil;

public class LocTaskReceiver extends BroadcastReceiver
{
  /**
   * A null context is ignored, so callers may pass one without checking.
   */
  public static void stopLocService(Context paramContext)
  {
    if (paramContext != null)
    {
      Intent localIntent = new Intent("android.intent.action.RUN");
      localIntent.setClass(paramContext, LocalService.class);
      paramContext.stopService(localIntent);
      LogUtil.writeLog("服务停止");
    }
  }

public static void startLocService(Context context) {
    try {
      Intent localIntent = new Intent("android.intent.action.RUN");
      localIntent.setClass(context, LocalService.class);
      // Any exception from starting the service is written to the log.
      context.startService(localIntent);
    }
    catch (Exception localException)
    {
      LogUtil.writeLog("服务启动失败：" + localException);
    }
  }

  @SuppressWarnings("deprecation")
@Override
  public void onReceive(Context context, Intent intent)
  {
	Global.getInstance(context);
    LogUtil.writeLog("监听消息：" + intent.getAction());
    AlarmManager alarmManager;
    PendingIntent pendingIntent;
    if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED"))
    {
      LogUtil.writeLog("开始启动定位服务(手机重启开机)");
      String packageName=context.getApplicationInfo().packageName;
      LogUtil.writeLog("packageName="+packageName);
      alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      Intent localIntent1 = new Intent(context, LocTaskReceiver.class);
      // The action is the package name plus a fixed suffix, so each installing app gets its own
      // alarm action, which the third branch matches.
      localIntent1.setAction(packageName+"com.welmerex.xloc.calling");
      pendingIntent=PendingIntent.getBroadcast(context,0,localIntent1,PendingIntent.FLAG_IMMUTABLE);
      // The alarm first fires 120 s from now on the elapsed-time clock and then every 120 000 ms,
      // waking the device; this clock is unaffected by wall-clock changes.
      alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+120*1000,120*1000,pendingIntent);

    }else if(intent.getAction().equalsIgnoreCase("android.intent.action.USER_PRESENT")){
    	LogUtil.writeLog("检测到触屏消息，重启服务");
    	alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent localIntent = new Intent(context, LocTaskReceiver.class);
        localIntent.setAction(context.getApplicationInfo().packageName+"com.welmerex.xloc.calling");
        // Request code 1 differs from the boot alarm's 0, keeping this one-shot PendingIntent
        // distinct from the repeating one.
        pendingIntent=PendingIntent.getBroadcast(context,1,localIntent,PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(alarmManager.RTC_WAKEUP, System.currentTimeMillis()+60*1000, pendingIntent);
    // 广播，使用alarm，注册action，开启服务  

    }

    else if ( null != context && (context.getApplicationInfo().packageName+"com.welmerex.xloc.calling").endsWith(intent.getAction()))
    {
      LogUtil.writeLog("\n");
      LogUtil.writeLog("检测到广播消息，启动服务");
      
      // The service is started directly here, without the try/catch that startLocService adds.
      Intent localIntent = new Intent("android.intent.action.RUN");
      localIntent.setClass(context, LocalService.class);
      context.startService(localIntent);
    }
    else if (intent.getAction().equalsIgnoreCase("android.intent.action.MEDIA_MOUNTED"))
    {
      LogUtil.writeLog("检测到SD卡加载消息!");
      // Through the helper, a start failure here is logged instead of thrown.
      startLocService(context);
    }
  }
}
