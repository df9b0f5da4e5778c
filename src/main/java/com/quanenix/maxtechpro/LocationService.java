/*
 * Runs a foreground service that sends GPS fixes to the rest of the app as local broadcasts. When
 * a heading filter is set, it also watches the compass so that a turn at least that large triggers
 * an extra fix. onStartCommand and updateListenerConfig store settings in fields and then
 * re-register the GPS and sensor listeners from them. Every fix, from any source, goes through
 * sendLocation, which drops stale ones, restarts the inactivity timer and broadcasts
 * ACTION_LOCATION. The timer is armed only by updateListenerConfig and broadcasts ACTION_TIMEOUT
 * when it runs out.
 */
package com.quanenix.maxtechpro;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReadableMap;

public class LocationService extends Service implements SensorEventListener, LocationListener {
    public LocationService() {
    }

    /**
     * CHANNEL_ID is used both to create the channel and to build the notification, so on Android O
     * and later the two match.
     */
    private final String CHANNEL_ID = "Quanenix Channel";
    private final String CHANNEL_NAME = "Navigation";
    /**
     * The same id goes to startForeground and to notify in updateNotificationContent, so a content
     * update replaces the foreground notification instead of adding a second one.
     */
    private final int NOTIFICATION_ID = 123456789;

    /**
     * Action strings of the local broadcasts; receivers must register for exactly these values.
     */
    public static final String ACTION_LOCATION = "location";
    public static final String ACTION_TIMEOUT = "timeout";

    /**
     * Own looper thread, quit in onDestroy; on pre-R devices the single fix requested by
     * updateHeading is delivered on it.
     */
    private HandlerThread handlerThread;
    private Handler serviceHandler;
    private LocationManager locationManager;
    private NotificationManager notificationManager;
    private CountDownTimer locationTimeout;

    /**
     * Newest accepted fix: sendLocation compares new fixes against its time, and updateHeading
     * needs it for the declination lookup.
     */
    private Location lastLocation;

    private String notificationTitle = "";
    private String notificationText = "";
    /**
     * Defaults are 5000 ms between GPS updates, 0 m minimum movement and a 60000 ms inactivity
     * timeout; start extras can override the first two, updateListenerConfig all three.
     */
    private int locationInterval = 5000;
    private int locationSmallestDisplacement = 0;
    private int locationTimeoutMillis = 60000;
    /**
     * Set once startTimer has run; sendLocation restarts the countdown only while it is true.
     */
    private boolean isTimerRunning = false;

    // Location Service binder

    private final IBinder binder = new ServiceBinder();

    /**
     * Returned from onBind so a bound caller can reach the running instance and call
     * updateListenerConfig or updateNotificationContent on it.
     */
    public class ServiceBinder extends Binder {
        LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public void onCreate() {
        // Also assigns notificationManager, which updateNotificationContent checks before posting.
        createNotificationChannel();

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        handlerThread = new HandlerThread("LocationService");
        handlerThread.start();

        serviceHandler = new Handler(handlerThread.getLooper());

        // Either sensor may be missing, in which case getDefaultSensor gives null and
        // updateSensorListeners skips it.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Scratch buffers reused on every sensor event: three axes per reading, 3x3 rotation and
        // inclination matrices, and the three orientation angles.
        accelerometerReading = new float[3];
        magnetometerReading = new float[3];

        rotationMatrixI = new float[9];
        rotationMatrixR = new float[9];

        matrixValues = new float[3];
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart after the system killed the service has no intent: the defaults apply.
        if (intent == null) {
            intent = new Intent();
        }

        // Extract parameters

        String title = intent.getStringExtra("notificationTitle");
        if (title != null) {
            notificationTitle = title;
        }
        String text = intent.getStringExtra("notificationText");
        if (text != null) {
            notificationText = text;
        }

        // A missing extra reads as -1 and leaves the current value, so 0 is accepted but negative
        // values are never applied; the same rule holds for the two extras below.
        int interval = intent.getIntExtra("interval", -1);
        if (interval > -1) {
            locationInterval = interval;
        }

        int smallestDisplacement = intent.getIntExtra("smallestDisplacement", -1);
        if (smallestDisplacement > -1) {
            locationSmallestDisplacement = smallestDisplacement;
        }

        // The filter arrives as an int extra and is kept as a float in degrees; 0 keeps the
        // compass off in updateSensorListeners.
        float headingFilterValue = intent.getIntExtra("headingFilter", -1);
        if (headingFilterValue > -1) {
            headingFilter = headingFilterValue;
        }

        // Goes foreground before any listener is registered, with whatever title and text are
        // stored so far, which are empty strings on a first start without extras.
        startForeground(NOTIFICATION_ID, getNotification());

        updateLocationListener();

        updateSensorListeners();

        // START_STICKY lets the system recreate the service after killing it, which is why a null
        // intent is handled above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task runs the same teardown as onDestroy.
        onDestroy();
    }

    @Override
    public void onDestroy() {
        // Undoes everything registered during the service's life: handler work, GPS updates, both
        // sensors and the timer; stopForeground(true) also removes the notification.
        serviceHandler.removeCallbacksAndMessages(null);
        handlerThread.quitSafely();
        locationManager.removeUpdates(this);
        sensorManager.unregisterListener(this);
        if (locationTimeout != null) {
            locationTimeout.cancel();
        }
        stopForeground(true);
        stopSelf();
    }

    // Applies new listener settings and restarts the listeners.

    public void updateListenerConfig(ReadableMap configSettings) {

        // Only keys that are present and non-null overwrite a field, so a partial map such as
        // {interval: 1000} changes only the GPS interval.
        if (configSettings.hasKey("interval") && !configSettings.isNull("interval")) {
            locationInterval = configSettings.getInt("interval");
        }
        if (configSettings.hasKey("smallestDisplacement") && !configSettings.isNull("smallestDisplacement")) {
            locationSmallestDisplacement = configSettings.getInt("smallestDisplacement");
        }
        if (configSettings.hasKey("locationTimeout") && !configSettings.isNull("locationTimeout")) {
            locationTimeoutMillis = configSettings.getInt("locationTimeout");
        }
        if (configSettings.hasKey("headingFilter") && !configSettings.isNull("headingFilter")) {
            headingFilter = configSettings.getInt("headingFilter");
        }

        // A running countdown is cancelled so it can be rebuilt with the possibly new duration; a
        // timeout of 0 or less leaves it off, so {locationTimeout: 0} stops ACTION_TIMEOUT
        // broadcasts.
        if (isTimerRunning) {
            locationTimeout.cancel();
            isTimerRunning = false;
        }
        if (locationTimeoutMillis > 0) {
            startTimer();
        }

        // Drops the current GPS registration before requesting again with the new interval and
        // displacement; the sensor method resets its own listeners.
        locationManager.removeUpdates(this);
        updateLocationListener();
        updateSensorListeners();
    }

    // Called for updating foreground notification content

    public void updateNotificationContent(String title, String text) {
        // Stored even when no manager exists yet, so the next getNotification call still picks up
        // the text.
        notificationTitle = title;
        notificationText = text;
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, getNotification());
        }
    }

    public void startTimer() {

        // Ticks every second but only onFinish acts; because sendLocation cancels and restarts
        // this same timer, the timeout fires only after a full locationTimeoutMillis with no newer
        // fix.
        locationTimeout = new CountDownTimer(locationTimeoutMillis, 1000) {

            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                sendTimeout();
            }
        };
        locationTimeout.start();

        isTimerRunning = true;
    }

    /**
     * Requests GPS updates only when fine location, and on Android Q and later also background
     * location, are granted; otherwise it returns without a request, so no fixes arrive.
     */
    private void updateLocationListener() {

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Below Q there is no background permission, so only fine location is checked there.
        int backgroundPermissionCheck = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            backgroundPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        if (permissionCheck == PackageManager.PERMISSION_GRANTED && backgroundPermissionCheck == PackageManager.PERMISSION_GRANTED)
        {
            // If the request still throws SecurityException, the whole service is torn down
            // instead of running on without updates.
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationInterval, locationSmallestDisplacement, this);
            } catch (SecurityException exception) {
                // Location permission is not granted
                onDestroy();
            }
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Every periodic GPS fix goes through sendLocation's age check and timer reset.
        sendLocation(location);
    }

    // Magnetometer heading updates

    private SensorManager sensorManager;

    private float[] accelerometerReading;
    private float[] magnetometerReading;

    private Sensor accelerometerSensor;
    private Sensor magneticFieldSensor;

    private float[] rotationMatrixI;
    private float[] rotationMatrixR;

    private float[] matrixValues;

    /**
     * NaN means no heading is stored yet; the first computed heading is only stored, without
     * requesting a fix.
     */
    private float lastHeading = Float.NaN;
    private final int headingUpdateInterval = 2000; // Min. time between heading updates.
    /**
     * -1 means no heading update yet, so the throttle in updateHeading lets the first one through.
     */
    private long headingUpdateTimestamp = -1;
    /**
     * Minimum change in degrees that triggers an extra GPS fix; 0 or less turns the compass
     * listeners off.
     */
    private float headingFilter = 0.0f;

    /**
     * Always unregisters first, so repeated calls never stack duplicate registrations; with a
     * positive filter, each sensor that exists is then registered at UI rate.
     */
    private void updateSensorListeners() {

        if (headingFilter > 0) {
            sensorManager.unregisterListener(this); // Reset sensor listeners.
            if (accelerometerSensor != null) {
                sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
            }
            if (magneticFieldSensor != null) {
                sensorManager.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_UI);
            }
        } else {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Each event updates only its own sensor's copy; the rotation matrix is then rebuilt from
        // the latest accelerometer and magnetometer values together.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accelerometerReading, 0, 3);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetometerReading, 0, 3);
        }

        SensorManager.getRotationMatrix(rotationMatrixR, rotationMatrixI, accelerometerReading, magnetometerReading);
        updateHeading();
    }

    private void updateHeading() {

        // Proceeds at most once every 2000 ms and only after a first fix, since declination
        // depends on lastLocation; with events 0, 800 and 2100 ms after an update, only the last
        // passes.
        if (lastLocation != null && (headingUpdateTimestamp <= 0 || (System.currentTimeMillis() - headingUpdateTimestamp >= headingUpdateInterval))) {

            // Azimuth comes out in radians from -π to π; adding 360 and taking the remainder maps
            // it to 0–360, so -1.5708 rad becomes -90° and then 270°.
            SensorManager.getOrientation(rotationMatrixR, matrixValues);

            // Compute heading from radians
            float heading = ((float) Math.toDegrees(matrixValues[0]) + 360) % 360;

            // Get declination
            GeomagneticField geomagneticField = HeadingUtil.getGeomagneticField(lastLocation);
            // Declination turns magnetic north into true north at the last fix: 270° with 8°
            // becomes 278°, and 355° plus 8° wraps from 363° to 3°.
            float declination = geomagneticField.getDeclination();

            // Update heading with declination value
            heading += declination;

            if (heading > 360) {
                heading = heading - 360;
            }

            // Cancel if under filter value
            if (!Float.isNaN(lastHeading) && !(HeadingUtil.getHeadingDifference(lastHeading, heading) >= headingFilter)) {
                // Returning leaves lastHeading and the timestamp unchanged, so the next sensor
                // event compares against the same stored heading without waiting out the 2000 ms.
                return;
            }

            // Update location
            if (!Float.isNaN(lastHeading)) {
                // One extra fix is fetched, on R and later through getCurrentLocation on the main
                // executor and earlier through requestSingleUpdate on handlerThread; both hand it
                // to sendLocation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    locationManager.getCurrentLocation(
                        LocationManager.GPS_PROVIDER,
                        null,
                        getApplication().getMainExecutor(),
                        this::sendLocation
                    );
                } else {
                    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, headingLocationListener, handlerThread.getLooper());
                }
            }

            // Reached only for the first heading or one that passed the filter.
            headingUpdateTimestamp = System.currentTimeMillis();
            lastHeading = heading;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Listener for the pre-R single-fix request; it forwards to sendLocation like the periodic GPS
     * callback.
     */
    LocationListener headingLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            sendLocation(location);
        }
    };

    // Broadcast intent

    private synchronized void sendLocation(Location location) {

        // Synchronized because fixes can come from several threads, such as handlerThread for the
        // single update; getCurrentLocation may deliver null when it finds no fix, hence this
        // check.
        if (location == null) {
            return;
        }

        // Ignore locations that are not newer than the last one.
        if (lastLocation != null && location.getTime() <= lastLocation.getTime()) {
            return;
        }
        // A fix with the same timestamp, such as one delivered by both the periodic and the single
        // request, was dropped above; only newer fixes get here.
        lastLocation = location;

        // Restarting here resets the full timeout period on every accepted fix.
        if (isTimerRunning) {
            locationTimeout.cancel();
            locationTimeout.start();
        }
        // Local broadcast, so only receivers inside this app's process get the Location parcel
        // under the extra key location.
        Intent intent = new Intent(ACTION_LOCATION);
        intent.putExtra("location", location);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendTimeout() {

        // isTimerRunning stays true, so the next accepted fix in sendLocation starts the countdown
        // again.
        locationTimeout.cancel();

        Intent intent = new Intent(ACTION_TIMEOUT);
        intent.putExtra("timeout", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Notification for foreground service

    private Notification getNotification() {

        // FLAG_IMMUTABLE exists from API 23, so older versions pass no flag; tapping the
        // notification opens MainActivity.
        int pendingIntentFlag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), pendingIntentFlag);

        androidx.core.app.NotificationCompat.Builder builder =
                new androidx.core.app.NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationText)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
        return builder.build();
    }

    /**
     * Runs on every onCreate; creating a channel whose id already exists does not add a second
     * one.
     */
    private void createNotificationChannel() {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importanceLevel = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importanceLevel);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
