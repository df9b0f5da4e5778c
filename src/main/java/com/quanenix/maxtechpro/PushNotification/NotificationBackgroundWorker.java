/*
 * Background job that copies a title and a message from its WorkManager input data into a Bundle.
 * It then starts NotificationBackgroundService with that Bundle as intent extras, using
 * startForegroundService on Android O and later.
 */
package com.quanenix.maxtechpro.PushNotification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NotificationBackgroundWorker extends Worker {

    /**
     * These keys are shared by the worker's input data and the service's intent extras.
     * PushNotificationHandler writes them, and the extras reach JavaScript under the same names.
     */
    public static final String NOTIFICATION_TITLE = "title";
    public static final String NOTIFICATION_MESSAGE = "message";

    public NotificationBackgroundWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Bundle bundle = new Bundle();
        String title = getInputData().getString(NOTIFICATION_TITLE);
        String message = getInputData().getString(NOTIFICATION_MESSAGE);

        if (title != null) {
            bundle.putString(NOTIFICATION_TITLE, title);
        }

        if (message != null) {
            bundle.putString(NOTIFICATION_MESSAGE, message);
        }

        // When both values are missing, no service is started and the work still reports success.
        if (!bundle.isEmpty()) {
            Intent service = new Intent(getApplicationContext(), NotificationBackgroundService.class);
            service.putExtras(bundle);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getApplicationContext().startForegroundService(service);
                } else {
                    getApplicationContext().startService(service);
                }
            } catch (Exception e) {
                return Result.failure();
            }
        }
        return Result.success();
    }
}
