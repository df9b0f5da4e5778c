/*
 * Lets JavaScript start, configure and stop a background LocationService and relays its results as
 * events. startService launches the service with notification and listener settings if it is not
 * already running, then binds to it. Once the connection completes, updateConfig and
 * updateNotification call the bound service directly; before that they do nothing. The service
 * reports through local broadcasts, which the receiver registered in the constructor turns into
 * "updateLocation" and "locationTimeout" events. The bound and bindIssued flags track the live
 * connection and the pending bind, so stopService knows whether to unbind.
 */
package com.quanenix.maxtechpro;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class LocationModule extends ReactContextBaseJavaModule {
  private final Context applicationContext;
  private final PowerManager powerManager;
  /**
   * True only between onServiceConnected and an unbind or disconnect, and it guards every use of
   * locationService.
   */
  private boolean bound = false;
  /**
   * Set as soon as bindService is called, before the connection completes, so stopService can
   * release a binding that has not connected yet.
   */
  private boolean bindIssued = false;
  private LocationService locationService;

  public LocationModule (ReactApplicationContext reactContext) {
    super(reactContext);

    applicationContext = reactContext.getApplicationContext();
    powerManager = (PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE);

    // One receiver handles both actions, and a location broadcast without a "location" extra is
    // ignored.
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(LocationService.ACTION_LOCATION)) {
          Location location = intent.getParcelableExtra("location");
          if (location != null) {
            sendEvent(reactContext, "updateLocation", getLocationResponse(location));
          }
        } else if (intent.getAction().equals(LocationService.ACTION_TIMEOUT)) {
          sendEvent(reactContext, "locationTimeout", null);
        }
      }
    };
    LocalBroadcastManager.getInstance(reactContext).registerReceiver(receiver, new IntentFilter(LocationService.ACTION_LOCATION));
    LocalBroadcastManager.getInstance(reactContext).registerReceiver(receiver, new IntentFilter(LocationService.ACTION_TIMEOUT));
  }

  @ReactMethod
  public void startService(String notificationTitle, String notificationText,
                           ReadableMap config, Promise promise) {
    try {
      // A second call does not restart the service or reapply the config; it only binds again
      // below.
      if (!isServiceRunning(LocationService.class)) {
        Intent startServiceIntent = new Intent(applicationContext, LocationService.class);
        startServiceIntent.putExtra("notificationTitle", notificationTitle);
        startServiceIntent.putExtra("notificationText", notificationText);
        // getInt throws when a key is missing, and the promise is then rejected before the service
        // is started.
        startServiceIntent.putExtra("interval", config.getInt("interval"));
        startServiceIntent.putExtra("smallestDisplacement", config.getInt("smallestDisplacement"));
        startServiceIntent.putExtra("headingFilter", config.getInt("headingFilter"));
        applicationContext.startService(startServiceIntent);
      }
      Intent bindServiceIntent = new Intent(applicationContext, LocationService.class);
      applicationContext.bindService(bindServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
      bindIssued = true;
    } catch (Exception error) {
      promise.reject(error);
      return;
    }
    promise.resolve(true);
  }

  @ReactMethod
  public void stopService(Promise promise) {
    try {
      Intent stopServiceIntent = new Intent(applicationContext, LocationService.class);
      // A service bound with BIND_AUTO_CREATE stays alive until it is unbound, so both steps are
      // needed. The binding is released even when the connection has not completed yet.
      applicationContext.stopService(stopServiceIntent);
      // unbindService throws for a connection that was never bound, hence the flag check.
      // Resetting both flags lets a later startService bind afresh.
      if (bindIssued) {
        applicationContext.unbindService(serviceConnection);
        bound = false;
        bindIssued = false;
      }
    } catch (Exception error) {
      promise.reject(error);
      return;
    }
    promise.resolve(true);
  }

  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
      // The cast holds because the service runs in the same process and returns its own
      // ServiceBinder.
      LocationService.ServiceBinder binder = (LocationService.ServiceBinder) serviceBinder;
      locationService = binder.getService();
      bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Only bound is cleared. The binding itself stays registered, so bindIssued remains true and
      // stopService still unbinds.
      bound = false;
    }
  };

  @ReactMethod
  public void updateConfig(ReadableMap config, Callback onError) {
    try {
      if (bound) {
        locationService.updateListenerConfig(config);
      }
    } catch (Exception error) {
      onError.invoke();
    }
  }

  @ReactMethod
  public void updateNotification(String title, String text, Callback onError) {
    try {
      if (bound) {
        locationService.updateNotificationContent(title, text);
      }
    } catch (Exception error) {
      onError.invoke();
    }
  }

  @ReactMethod
  public void openSettings() {
    // Opens this app's system details page. NEW_TASK is required because the activity is started
    // from the application context rather than from an activity.
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    intent.setData(Uri.parse("package:" + applicationContext.getPackageName()));
    applicationContext.startActivity(intent);
  }

  @ReactMethod
  public void isBatteryOptimizationDisabled(Promise promise) {
    try {
      // Battery optimisation exemptions exist from Android M onward, so older versions resolve
      // true, as if optimisation were disabled.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        promise.resolve(powerManager.isIgnoringBatteryOptimizations(applicationContext.getPackageName()));
        return;
      }
    } catch (Exception error) {
      promise.reject(error);
      return;
    }
    promise.resolve(true);
  }

  /**
   * Nests latitude, longitude, accuracy and speed under "coords" and puts the fix time beside it
   * as "timestamp", in milliseconds since the epoch, sent as a double.
   */
  private WritableMap getLocationResponse(Location location) {
    WritableMap map = Arguments.createMap();
    WritableMap subMap = Arguments.createMap();
    subMap.putDouble("latitude", location.getLatitude());
    subMap.putDouble("longitude", location.getLongitude());
    subMap.putDouble("accuracy", location.getAccuracy());
    subMap.putDouble("speed", location.getSpeed());
    map.putMap("coords", subMap);
    map.putDouble("timestamp", location.getTime());
    return map;
  }

  /**
   * Matches by fully qualified class name against the services the ActivityManager reports as
   * running.
   */
  private boolean isServiceRunning(Class<?> serviceClass) {
    ActivityManager manager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Events emitted while no JavaScript instance is active are discarded.
   */
  private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
    if (reactContext.hasActiveCatalystInstance()) {
      reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
    }
  }

  @NonNull
  @Override
  public String getName() {
    // Name under which JavaScript finds this module.
    return "AndroidLocationService";
  }
}
