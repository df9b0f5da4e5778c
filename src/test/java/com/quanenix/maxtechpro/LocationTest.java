/*
 * Tests AndroidLocationService from the JavaScript side while standing in for Android around
 * LocationService. It builds the service with Robolectric, makes bindService return that service's
 * binder, and runs create and startCommand on the intent the module started. Fixes come from the
 * shadow LocationManager with GPS enabled and permissions granted. Headings come from shadow
 * accelerometer and magnetometer events, and time is advanced on the paused main looper. Each test
 * therefore checks events, location requests and notifications after a known span of time.
 */
package com.quanenix.maxtechpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs 8 to 14: AndroidLocationService as JS calls it, with LocationService driven as Android does. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> errors = new ArrayList<>();
    private LocationManager locationManager;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Rebuilt on every startService call, so it always refers to the service from the latest
     * start.
     */
    private ServiceController<LocationService> service;

    @Before
    public void startApp() throws Exception {
        // Permissions are granted and GPS is enabled before launch, so the service's GPS location
        // requests can be made and recorded.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are registered on the shadow sensor manager, and heading() sends events to
        // whatever listeners are attached to them.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetometer);
        Js.launch();
    }

    /** startService from JS; Android then creates, starts and binds the service. */
    private Js.Result startService(ReadableMap config) {
        // The service is built first so its binder can be registered as what bindService returns
        // for LocationService.
        service = Robolectric.buildService(LocationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.get().onBind(null));
        Js.Result result = new Js.Result();
        Js.call("AndroidLocationService", "startService", "Tracking", "On the way", config, result.promise());
        // Android would create and start the service from the intent the module sent. Here that is
        // done by hand, and skipped if no start intent was sent.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            // startCommand(0, 1) means no flags and start id 1.
            service.withIntent(started).create().startCommand(0, 1);
        }
        // Runs the main-looper work the start queued before the caller reads the result.
        Js.idle();
        return result;
    }

    /**
     * The values pass through Js.map, so the module receives them as doubles, as it would from JS.
     */
    private static ReadableMap config(int interval, int smallestDisplacement, int headingFilter) {
        return Js.map("interval", interval, "smallestDisplacement", smallestDisplacement, "headingFilter", headingFilter);
    }

    /** A GPS fix taken now, with the given epoch time. */
    private void fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setSpeed(2f);
        location.setTime(time);
        // The elapsed time is stamped from the current clock, so the fix counts as fresh. The
        // epoch time argument is what the tests use to order fixes.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // Idles so the delivered fix, and any event it triggers, is handled before assertions.
        Js.idle();
    }

    private static void advance(long millis) {
        // Moves the paused main-looper clock forward, running everything due within that span,
        // such as timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> latitudes() {
        List<Object> latitudes = new ArrayList<>();
        for (Object event : Js.events("updateLocation")) {
            // Each updateLocation event holds a coords map. Only latitude is kept, to show which
            // fixes were emitted.
            latitudes.add(((Map<String, Map<String, Object>>) event).get("coords").get("latitude"));
        }
        return latitudes;
    }

    @Test
    public void startServiceRunsInTheForegroundAndEmitsNewerFixes() {
        // A 1000 ms interval with no displacement or heading filter. The promise must resolve, and
        // the foreground notification must show the given title and text.
        assertEquals("resolve", startService(config(1000, 0, 0)).settled);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Tracking", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("On the way", notification.extras.getString(Notification.EXTRA_TEXT));

        fix(60.1, 24.9, 100_000);
        Map<String, Object> coords = Map.of("latitude", 60.1, "longitude", 24.9, "accuracy", 5.0, "speed", 2.0);
        // The event carries the coords and, as timestamp, the epoch time; toHashMap returns every
        // number as a double.
        assertEquals(Arrays.asList(Map.of("coords", coords, "timestamp", 100_000.0)), Js.events("updateLocation"));

        // Fixes arrive 2 s apart, longer than the 1000 ms interval. 60.2 has the same epoch time
        // as 60.1 and 60.3 an earlier one, so both are dropped. Only 60.4, at 101000, is newer and
        // is emitted.
        advance(2000);
        fix(60.2, 24.9, 100_000);
        advance(2000);
        fix(60.3, 24.9, 99_000);
        advance(2000);
        fix(60.4, 24.9, 101_000);
        assertEquals(Arrays.asList(60.1, 60.4), latitudes());
    }

    @Test
    public void startServiceRejectsAConfigWithoutAKey() {
        // The config lacks headingFilter, so the promise must reject and no service start may be
        // sent.
        Js.Result result = new Js.Result();
        Js.call("AndroidLocationService", "startService", "Tracking", "On the way",
                Js.map("interval", 1000, "smallestDisplacement", 0), result.promise());

        assertEquals("reject", result.settled);
        assertEquals(null, shadowOf(app).peekNextStartedService());
    }

    @Test
    public void aStickyRestartWithoutAnIntentTracksWithTheDefaults() {
        // The service is created without the module, as in a sticky restart. A null intent must
        // return START_STICKY and request GPS at the 5000 ms default.
        LocationService restarted = Robolectric.buildService(LocationService.class).create().get();

        assertEquals(Service.START_STICKY, restarted.onStartCommand(null, 0, 1));
        assertEquals(5000, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
    }

    @Test
    public void minusOneKeepsTheDefaultSetting() {
        // An interval of -1 keeps the 5000 ms default, while a displacement of 10 is applied as 10
        // metres.
        startService(config(-1, 10, 0));

        LocationRequest request = shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        assertEquals(5000, request.getIntervalMillis());
        assertEquals(10f, request.getMinUpdateDistanceMeters(), 0f);
    }

    @Test
    public void updateConfigAppliesAndTimesOutWithoutANewerFix() {
        startService(config(1000, 0, 0));
        // Sets a 3000 ms interval, a 7 m displacement and a 5000 ms locationTimeout. errors gains
        // an entry only if the callback is invoked.
        Js.call("AndroidLocationService", "updateConfig",
                Js.map("interval", 3000, "smallestDisplacement", 7, "locationTimeout", 5000), (Callback) errors::add);
        // The first GPS request must now carry the updated interval and distance.
        LocationRequest request = shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        assertEquals(3000, request.getIntervalMillis());
        assertEquals(7f, request.getMinUpdateDistanceMeters(), 0f);

        // The fix at 4 s restarts the 5 s countdown, so nothing fires by 8 s. At 9 s, 5 s after
        // the fix, exactly one locationTimeout is sent.
        advance(4000);
        fix(60.1, 24.9, 100_000);
        advance(4000);
        assertTrue("a newer fix restarts the countdown", Js.events("locationTimeout").isEmpty());
        advance(1000);
        assertEquals(1, Js.events("locationTimeout").size());

        // A newer fix, at epoch 110000, starts another countdown, and 5 s later a second timeout
        // is sent.
        fix(60.2, 24.9, 110_000);
        advance(5000);
        assertEquals("the next fix starts the countdown again", 2, Js.events("locationTimeout").size());
        assertTrue(errors.isEmpty());
    }

    /** Compass readings of a phone lying flat, its top turned to the given azimuth. */
    private void heading(double degrees) {
        // With gravity along z, the horizontal field is (-30 sin a, 30 cos a) µT, which turns the
        // device top to azimuth a. For example, 90 gives (-30, 0), putting north to the device's
        // left.
        double radians = Math.toRadians(degrees);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, 9.81f}).build());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[]{(float) (-30 * Math.sin(radians)), (float) (30 * Math.cos(radians)), -40f}).build());
        Js.idle();
    }

    @Test
    public void aTurnOfAtLeastTheHeadingFilterAsksForAFreshFix() throws InterruptedException {
        // A 60 s interval and a 20 degree heading filter. Turns are measured the short way round,
        // so 350 to 5 counts as 15 degrees.
        startService(config(60_000, 0, 20));
        heading(350); // before the first fix: fills both readings, sets no heading
        fix(60.1, 24.9, 100_000);
        // Read after the first fix, this heading becomes the reference that later turns are
        // measured from.
        heading(350);

        Thread.sleep(2000); // headings are read at most every 2 s of wall-clock time
        heading(5);
        fix(60.2, 24.9, 101_000);
        assertEquals("350 to 5 across north is a 15 degree turn: no fix asked for, and the 60 s interval holds this one back",
                Arrays.asList(60.1), latitudes());

        Thread.sleep(2000); // headings are read at most every 2 s of wall-clock time
        // No fix is simulated at this step, so the 60.2 that appears is the fix held back above.
        heading(15);
        assertEquals("350 to 15 is a 25 degree turn: the current fix is asked for and emitted",
                Arrays.asList(60.1, 60.2), latitudes());
    }

    @Test
    public void updateNotificationReplacesTheForegroundText() {
        startService(config(1000, 0, 0));
        // The test finds the new text in the notification manager under the id used for the
        // foreground notification.
        Js.call("AndroidLocationService", "updateNotification", "Paused", "Tap to resume", (Callback) errors::add);

        int id = shadowOf(service.get()).getLastForegroundNotificationId();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertEquals("Paused", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap to resume", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void stopServiceStopsAndUnbinds() {
        startService(config(1000, 0, 0));
        Js.Result result = new Js.Result();
        Js.call("AndroidLocationService", "stopService", result.promise());

        // stopService must stop LocationService, unbind exactly one connection and resolve with
        // true.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals("resolve", result.settled);
        assertEquals(true, result.value);
    }

    @Test
    public void stopServiceBeforeTheConnectionStillUnbinds() {
        // No service is built or bound here, so stopService runs before any connection exists, yet
        // exactly one unbind is still expected.
        Js.call("AndroidLocationService", "startService", "Tracking", "On the way", config(1000, 0, 0), new Js.Result().promise());
        Js.call("AndroidLocationService", "stopService", new Js.Result().promise());

        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void openSettingsStartsThisAppsDetailsScreen() {
        // openSettings takes no arguments and must start the app details screen for this package's
        // URI.
        Js.call("AndroidLocationService", "openSettings");

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.quanenix.maxtechpro", intent.getDataString());
    }

    @Test
    public void isBatteryOptimizationDisabledResolvesPowerManagersAnswerOnce() {
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Runs once for each answer with a fresh promise. The settled list must hold exactly that
        // Boolean, so a second settle or a reject fails the test.
        for (boolean ignoring : new boolean[]{false, true}) {
            shadowOf(powerManager).setIgnoringBatteryOptimizations(app.getPackageName(), ignoring);
            List<Object> settled = new ArrayList<>();
            Js.call("AndroidLocationService", "isBatteryOptimizationDisabled", new Promise() {
                public void resolve(Object value) { settled.add(value); }
                public void reject(Throwable throwable) { settled.add(throwable); }
            });
            assertEquals(Arrays.asList(ignoring), settled);
        }
    }
}
