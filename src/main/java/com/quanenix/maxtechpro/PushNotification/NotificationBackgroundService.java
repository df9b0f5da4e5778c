/*
 * Runs the headless JavaScript task "NotificationTask" for a notification that the worker hands
 * over in the intent extras. On Android O and later it first makes sure the notification channel
 * exists. It then promotes itself to the foreground with an ongoing loading notification. Finally
 * it converts the extras into the task's arguments.
 */
package com.quanenix.maxtechpro.PushNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.quanenix.maxtechpro.NotificationHelper;
import com.quanenix.maxtechpro.R;

public class NotificationBackgroundService extends HeadlessJsTaskService {

    /**
     * Fixed id for the foreground notification, so repeated starts update one notification instead
     * of adding new ones.
     */
    private final int SERVICE_NOTIFICATION_ID = 234567890;

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        // On O and later the service is started with startForegroundService, so it has to call
        // startForeground promptly. The channel has to exist before a notification can be posted
        // to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationHelper notificationHelper = new NotificationHelper();
            notificationHelper.createNotificationChannel(manager, NotificationHelper.CHANNEL_ID_OTHER, NotificationHelper.CHANNEL_NAME_OTHER);
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), NotificationHelper.CHANNEL_ID_OTHER)
                    .setContentTitle(getResources().getString(R.string.loading_notifications))
                    .setSmallIcon(R.drawable.notification_icon)
                    .setOngoing(true)
                    .build();
            startForeground(SERVICE_NOTIFICATION_ID, notification);
        }

        Bundle extras = intent.getExtras();
        // With no extras this returns null, and no task runs. Otherwise the task gets a 5000 ms
        // timeout, and the true flag lets it run while the app is in the foreground.
        return extras != null ? new HeadlessJsTaskConfig("NotificationTask", Arguments.fromBundle(extras), 5000, true) : null;
    }
}
