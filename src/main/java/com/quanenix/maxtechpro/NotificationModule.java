/*
 * Exposes notification functions to JavaScript as AndroidNotificationManager. It can post a local
 * notification on the Other channel whose tap relaunches the launcher activity, and it can fetch
 * or delete the Firebase messaging token. A fetched token is passed to PushNotificationService
 * together with the React context. The module registers itself as an activity event listener, but
 * both callbacks are empty.
 */
package com.quanenix.maxtechpro;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quanenix.maxtechpro.PushNotification.PushNotificationService;

public class NotificationModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private final ReactApplicationContext reactContext;

    public NotificationModule(ReactApplicationContext sContext) {
        super(sContext);
        reactContext = sContext;
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "AndroidNotificationManager";
    }

    @ReactMethod
    public void showNotification(ReadableMap configuration) {

        boolean hasTitle = configuration.hasKey("title");
        boolean hasMessage = configuration.hasKey("message");

        // Both keys must be present, but a null value under title still passes, and
        // createNotification then falls back to the app label.
        if (hasTitle && hasMessage) {
            createNotification(reactContext, configuration);
        }
    }

    public void createNotification(ReactApplicationContext context, ReadableMap configuration) {

        // Any exception, such as a null activity class, is swallowed, so a failed post leaves no
        // trace and reports nothing to JavaScript.
        try {
            String title = null;
            if (configuration.hasKey("title")) {
                title = configuration.getString("title");
            }
            String message = null;
            if (configuration.hasKey("message")) {
                message = configuration.getString("message");
            }

            // The fallback title is the application label from the manifest.
            if (title == null) {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                title = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
            }

            NotificationHelper notificationHelper = new NotificationHelper();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Create notification channel if not existent
            notificationHelper.createNotificationChannel(notificationManager, NotificationHelper.CHANNEL_ID_OTHER, NotificationHelper.CHANNEL_NAME_OTHER);

            // Build notification
            Class activity = getMainActivityClass(context);
            // NEW_TASK together with CLEAR_TASK makes a tap start the launcher activity in a fresh
            // task, clearing what was there.
            Intent notificationIntent = new Intent(context, activity).setAction("pushNotification").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pendingIntent;
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, updated by the newest; all use the same intent, so taps behave alike.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ID_OTHER)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            Notification notification = builder.build();
            // Each post gets a time-based id, so separate calls normally show as separate
            // notifications rather than replacing one another.
            notificationManager.notify(notificationHelper.generateUniqueId(), notification);
        } catch (Exception exception) {}
    }

    /**
     * Finds the class of this package's launcher activity by reflection; it returns null if that
     * class cannot be loaded.
     */
    public Class getMainActivityClass(ReactApplicationContext context) {

        Class activity = null;
        String packageName = context.getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        String className = launchIntent.getComponent().getClassName();

        try {
            activity = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * When the delete fails, Firebase calls both listeners: onComplete returns early for the
     * failed task and onFailure calls getToken. So getToken runs exactly once, whether the delete
     * succeeds or fails.
     */
    @ReactMethod
    public void getCurrentToken() {

        // Create new token; when the old one cannot be deleted, the current one is fetched instead.
        FirebaseMessaging.getInstance().deleteToken()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (!task.isSuccessful()) {
                            return;
                        }
                        getToken();
                    }
                 })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        getToken();
                    }
                });
    }

    /**
     * On failure, nothing is sent and JavaScript gets no result; on success, the token goes to
     * PushNotificationService.handleToken.
     */
    public void getToken() {

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {

                        if (!task.isSuccessful()) {
                            return;
                        }
                        String token = task.getResult();
                        if (reactContext != null) {
                            new PushNotificationService().handleToken(reactContext, token);
                        }
                    }
                 })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {}
                });
    }

    /**
     * Invalidates the current token; neither outcome is reported back to JavaScript.
     */
    @ReactMethod
    public void unregisterNotifications() {

        FirebaseMessaging.getInstance().deleteToken()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Token unregistered
                    }
                 })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Token not unregistered
                    }
                });
    }

    // ActivityEventListener interface

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {}

    @Override
    public void onNewIntent(Intent intent) {
    }
}
