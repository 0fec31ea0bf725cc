/*
 * Schedules and cancels one-shot alarms that broadcast back to this receiver, which then posts a
 * notification that opens AppActivity. Scheduling and cancelling build the PendingIntent from the
 * same id, so the id alone decides which alarm a cancel removes or a new schedule replaces; the
 * message travels as an extra.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "local_notification";
    private static final String EXTRA_ID = "notification_id";
    private static final String EXTRA_MESSAGE = "message";

    public static void showLocalNotification(String message, int interval, int id) {
        Context context = Cocos2dxActivity.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // interval is in seconds; the 1000L keeps the multiplication in long so large intervals
        // don't overflow, e.g. 3600 gives 3,600,000 ms.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval * 1000L,
                getPendingIntent(context, message, id));
    }

    public static void cancelLocalNotification(int id) {
        Context context = Cocos2dxActivity.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A null message still matches, since PendingIntent matching ignores extras.
        alarmManager.cancel(getPendingIntent(context, null, id));
    }

    private static PendingIntent getPendingIntent(Context context, String message, int id) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_MESSAGE, message);
        // The id is also the request code, which gives each id its own PendingIntent;
        // FLAG_UPDATE_CURRENT swaps in the new message.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notice", NotificationManager.IMPORTANCE_DEFAULT));

        Intent launch = new Intent(context, AppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(intent.getStringExtra(EXTRA_MESSAGE))
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        // A missing id extra gives 0; posting again with an id replaces the notification already
        // shown under it.
        manager.notify(intent.getIntExtra(EXTRA_ID, 0), notification);
    }
}
