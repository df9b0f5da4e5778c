/*
 * Exercises the AndroidNotificationManager native module and the push path under Robolectric.
 * Posted notifications are read back through a ShadowNotificationManager, token changes through
 * deviceTokenReceived events, and headless tasks through the startHeadlessTask calls that
 * CatalystInstance records. A push enters PushNotificationService as a MESSAGING_EVENT intent
 * carrying JSON text, becomes a NotificationBackgroundWorker job, and that job starts
 * NotificationBackgroundService. Robolectric only records started services, so the test builds
 * that service itself from the recorded intent. Each test begins from freshly cleared WorkManager
 * and androidx startup singletons, so jobs run against the current application.
 */
package com.quanenix.maxtechpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quanenix.maxtechpro.PushNotification.NotificationBackgroundService;
import com.quanenix.maxtechpro.PushNotification.NotificationBackgroundWorker;
import com.quanenix.maxtechpro.PushNotification.PushNotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 15 to 18: AndroidNotificationManager as JS calls it, and a push as the push server delivers it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void initialiseWorkManagerAsAtProcessStart() {
        // WorkManager and its startup initializer are static and would outlive the previous test's application.
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        // Both WorkManager singletons are cleared, so the next initialisation builds a new one
        // from this test's application instead of returning the old one.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        // Setting up InitializationProvider runs the androidx startup initializers, which is how
        // WorkManager is initialised at process start; this must follow the resets above, or
        // AppInitializer would reuse its previous instance.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.quanenix.maxtechpro.androidx-startup");
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void showNotificationPostsOnTheOtherChannelAndOpensTheLauncherActivity() throws Exception {
        Js.launch();
        Js.call("AndroidNotificationManager", "showNotification", Js.map("title", "Service due", "message", "Filter change"));

        // Exactly one notification has been posted at this point, so index 0 is the one just
        // shown.
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Quanenix Other", notification.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("Quanenix Other"));
        assertEquals("Service due", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Filter change", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Auto-cancel is required, so that tapping the notification also dismisses it.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Robolectric's PendingIntent shadow exposes the Intent it wraps, so the tap target can be
        // checked without firing it.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void showNotificationNeedsBothKeysAndANullTitleGivesTheAppLabel() throws Exception {
        Js.launch();
        // A map missing either key must post nothing; one count check after both calls covers both
        // cases.
        Js.call("AndroidNotificationManager", "showNotification", Js.map("title", "No message"));
        Js.call("AndroidNotificationManager", "showNotification", Js.map("message", "No title"));
        assertEquals(0, notifications.size());

        // A title key present with a null value differs from a missing one: it posts, and the
        // app's label is used as the title.
        Js.call("AndroidNotificationManager", "showNotification", Js.map("title", null, "message", "Hello"));
        assertEquals("MaxTech Pro", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Gathers the deviceToken field of every deviceTokenReceived event so that repeated
     * getCurrentToken calls can be compared.
     */
    private static List<Object> tokens() {
        List<Object> tokens = new ArrayList<>();
        for (Object event : Js.events("deviceTokenReceived")) {
            tokens.add(((Map<?, ?>) event).get("deviceToken"));
        }
        return tokens;
    }

    @Test
    public void getCurrentTokenEmitsANewTokenEachTime() throws Exception {
        Js.launch();
        Js.call("AndroidNotificationManager", "getCurrentToken");
        Js.idle();
        Js.call("AndroidNotificationManager", "getCurrentToken");
        Js.idle();

        List<Object> tokens = tokens();
        assertEquals(2, tokens.size());
        // Two events with different tokens show that each call fetched a fresh token rather than
        // reporting the same one twice.
        assertNotEquals(tokens.get(0), tokens.get(1));
    }

    @Test
    public void unregisterNotificationsDeletesTheToken() throws Exception {
        Js.launch();
        // getResult() is read at once, and a Task throws IllegalStateException if it is not yet
        // complete, so the token must already be available here.
        String before = FirebaseMessaging.getInstance().getToken().getResult();
        Js.call("AndroidNotificationManager", "unregisterNotifications");
        Js.idle();

        // A different token from a later getToken is how the test observes that the old one was
        // deleted.
        assertNotEquals(before, FirebaseMessaging.getInstance().getToken().getResult());
    }

    private void deliverPush(String message) {
        Intent delivery = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message);
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1, as Android would for a first delivery.
        Robolectric.buildService(PushNotificationService.class, delivery).create().startCommand(0, 1);
        Js.idle();
    }

    /** Runs WorkManager's job and the service it starts, as Android would. */
    private NotificationBackgroundService runStartedService() throws Exception {
        // Polls up to 500 times with 10 ms sleeps, about 5 seconds, because the WorkManager job
        // runs off the test thread; if no service starts in time, the lines below fail.
        for (int i = 0; i < 500 && shadowOf(app).peekNextStartedService() == null; i++) {
            Js.idle();
            Thread.sleep(10);
        }
        // getNextStartedService also removes the intent from the recorded queue.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationBackgroundService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(NotificationBackgroundService.class, started).create().startCommand(0, 1).get();
    }

    private static List<Object[]> headlessTasks() {
        List<Object[]> tasks = new ArrayList<>();
        for (CatalystInstance.JSCall call : Js.catalyst().getJSCalls()) {
            if (call.method.equals("startHeadlessTask")) {
                // Matches the argument order HeadlessJsTaskService uses for startHeadlessTask:
                // task id, task key, then the data map.
                tasks.add(new Object[]{call.args[1], ((ReadableMap) call.args[2]).toHashMap()});
            }
        }
        return tasks;
    }

    @Test
    public void anIncomingPushStartsTheHeadlessTask() throws Exception {
        Js.launch();
        deliverPush("{\"title\": \"Alarm\", \"message\": \"Door open\"}");

        NotificationBackgroundService service = runStartedService();
        // While the task starts, the service must be in the foreground with the
        // loading_notifications text as its notification title.
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.loading_notifications), foreground.extras.getString(Notification.EXTRA_TITLE));
        List<Object[]> tasks = headlessTasks();
        assertEquals(1, tasks.size());
        assertEquals("NotificationTask", tasks.get(0)[0]);
        // The push's JSON fields must reach the task unchanged as its data.
        assertEquals(Map.of("title", "Alarm", "message", "Door open"), tasks.get(0)[1]);
    }

    @Test
    public void aPushBeforeTheReactContextCreatesItAndStartsTheTaskOnce() throws Exception {
        // The push arrives before any React context exists, and handling it must create one, as
        // the next line checks.
        deliverPush("{\"title\": \"Alarm\", \"message\": \"Window open\"}");
        assertNotNull(Js.instanceManager().getCurrentReactContext());

        runStartedService();
        // Even though the push itself created the context, the task must start exactly once.
        assertEquals(1, headlessTasks().size());
    }

    @Test
    public void aMalformedPushIsSkipped() throws Exception {
        Js.launch();
        // Text that is not JSON and an object with neither title nor message must both be dropped
        // before any work is enqueued.
        deliverPush("not json");
        deliverPush("{}");

        // WorkManager tags each request with its worker's class name, so an empty result means no
        // NotificationBackgroundWorker job was ever enqueued.
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(NotificationBackgroundWorker.class.getName()).get().isEmpty());
    }
}
