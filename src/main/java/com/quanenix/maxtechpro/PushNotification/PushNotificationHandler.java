/*
 * Turns a received push message into queued background work. handleReceivedMessage parses the JSON
 * string under the "message" data key and reads its title and message. It then posts to the main
 * thread, where it waits for the React Native context if none exists yet and starts creating that
 * context when needed. Once a context is available, createTask enqueues a one-time
 * NotificationBackgroundWorker carrying the two strings.
 */
package com.quanenix.maxtechpro.PushNotification;

import android.os.Handler;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationHandler {

    private FirebaseMessagingService firebaseMessagingService;

    public PushNotificationHandler(FirebaseMessagingService firebaseMessagingService) {
        this.firebaseMessagingService = firebaseMessagingService;
    }
    
    public void handleReceivedMessage(RemoteMessage remoteMessage) throws JSONException {
        // Messages without a data payload are ignored. If the parsed object lacks a "title" or
        // "message" field, getString throws JSONException to the caller.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            JSONObject message = new JSONObject(data.get("message"));

            final String title = message.getString("title");
            final String messageText = message.getString("message");
            // ReactInstanceManager calls such as createReactContextInBackground expect the UI
            // thread, so the React work is posted through a main-looper handler.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ReactInstanceManager reactInstanceManager = ((ReactApplication) firebaseMessagingService.getApplication()).getReactNativeHost().getReactInstanceManager();
                    ReactContext myReactContext = reactInstanceManager.getCurrentReactContext();

                    if (myReactContext != null) {
                        createTask(myReactContext, title, messageText);
                    } else {
                        // The listener removes itself after its first callback, so a later context
                        // reload does not enqueue the same notification again.
                        reactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                            @Override
                            public void onReactContextInitialized(ReactContext reactContext) {
                                createTask(reactContext, title, messageText);
                                reactInstanceManager.removeReactInstanceEventListener(this);
                            }
                        });
                        // Context creation is triggered only if it has not begun. If it is already
                        // under way, the listener simply catches its completion.
                        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
                            reactInstanceManager.createReactContextInBackground();
                        }
                    }
                }
            });
        }
    }

    /**
     * The React context serves only as the Context for WorkManager.getInstance. The enqueued work
     * does not depend on that context afterwards.
     */
    private void createTask(ReactContext reactContext, String title, String message) {
        Data data = new Data.Builder()
                .putString(NotificationBackgroundWorker.NOTIFICATION_TITLE, title)
                .putString(NotificationBackgroundWorker.NOTIFICATION_MESSAGE, message)
                .build();

        OneTimeWorkRequest worker = new OneTimeWorkRequest.Builder(NotificationBackgroundWorker.class).setInputData(data).build();
        WorkManager.getInstance(reactContext).enqueue(worker);
    }
}
