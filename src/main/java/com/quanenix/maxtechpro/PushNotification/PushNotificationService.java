/*
 * Firebase Messaging entry point that hands each received message to a PushNotificationHandler and
 * prints JSON parse failures. It also offers handleToken, which sends a device token to JavaScript
 * as a "deviceTokenReceived" event when the React bridge is active.
 */
package com.quanenix.maxtechpro.PushNotification;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;

public class PushNotificationService extends FirebaseMessagingService {

    private PushNotificationHandler messageReceivedHandler;

    public PushNotificationService() {
        messageReceivedHandler = new PushNotificationHandler(this);
    }

	/**
	 * Lets another FirebaseMessagingService supply the Application that the handler uses to reach
	 * the React Native host.
	 */
	public PushNotificationService(FirebaseMessagingService firebaseMessagingService) {
		messageReceivedHandler = new PushNotificationHandler(firebaseMessagingService);
	}

    /**
	 * Send device token to a React Native Context
	 */
	public void handleToken(ReactApplicationContext reactContext, String deviceToken) {

		WritableMap params = Arguments.createMap();
		params.putString("deviceToken", deviceToken);

		// Without an active Catalyst instance the event is dropped, not queued for later.
		if (reactContext.hasActiveCatalystInstance()) {
			reactContext
					.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
					.emit("deviceTokenReceived", params);
		}
	}

    @Override
    public void onNewToken(String deviceToken) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            messageReceivedHandler.handleReceivedMessage(remoteMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
