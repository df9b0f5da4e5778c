/*
 * Calls RootViewBackground, BluetoothManager and PermissionManager by their registered names, as
 * JavaScript would. It checks their effects on the running activity, the shadow Bluetooth adapter
 * and the shadow package manager. Each test launches the app itself, so state set before launch,
 * such as an unsupported adapter, is already in place when the modules start.
 */
package com.quanenix.maxtechpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.view.ViewTreeObserver;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 2 to 4: RootViewBackground, BluetoothManager and PermissionManager as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceModulesTest {

    @Test
    public void setBackgroundColorReleasesTheSplashScreen() throws Exception {
        Activity activity = Js.launch().get();
        ViewTreeObserver observer = activity.findViewById(android.R.id.content).getViewTreeObserver();
        // dispatchOnPreDraw returns true when a listener cancels the draw, which MainActivity's
        // listener does while the splash screen is held.
        assertTrue("splash screen held: first draw cancelled", observer.dispatchOnPreDraw());

        // Once released, the listener lets the draw through and removes itself, so the next
        // dispatch returns false.
        Js.call("RootViewBackground", "setBackgroundColor", "#FFFFFF");

        assertFalse(observer.dispatchOnPreDraw());
    }

    @Test
    public void setBackgroundColorBeforeApi31ColoursTheRootViewASecondLater() throws Exception {
        Activity activity = Js.launch().get();
        // SDK_INT is forced to 30 only for this call, so the module takes its pre-31 path. The
        // finally block restores 35 even if the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            Js.call("RootViewBackground", "setBackgroundColor", "#112233");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // After 999 ms the colour must not be applied yet. One more millisecond reaches 1000 ms,
        // and the decor view turns 0xFF112233, with #112233 read as fully opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNotEquals(0xFF112233, rootBackground(activity));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(0xFF112233, rootBackground(activity));
    }

    private static int rootBackground(Activity activity) {
        Drawable background = activity.getWindow().getDecorView().getBackground();
        // Returns 0 when there is no colour background, a value that 0xFF112233 never equals.
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }

    /**
     * The callback must run before Js.call returns; otherwise response is empty and get(0) throws.
     * Its first argument is a map holding state.
     */
    private static String bluetoothState() {
        List<Object> response = new ArrayList<>();
        Js.call("BluetoothManager", "checkState", (Callback) args -> Collections.addAll(response, args));
        return (String) ((ReadableMap) response.get(0)).toHashMap().get("state");
    }

    @Test
    public void checkStateReportsOnOnlyForAnAdapterThatIsOn() throws Exception {
        Js.launch();
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());

        // Only STATE_ON reports on. The transitional STATE_TURNING_ON reports off, just as
        // STATE_OFF does.
        adapter.setState(BluetoothAdapter.STATE_ON);
        assertEquals("on", bluetoothState());
        adapter.setState(BluetoothAdapter.STATE_OFF);
        assertEquals("off", bluetoothState());
        adapter.setState(BluetoothAdapter.STATE_TURNING_ON);
        assertEquals("off", bluetoothState());
    }

    @Test
    public void checkStateReportsUnsupportedWithoutAnAdapter() throws Exception {
        // Set before launch so no default adapter exists, and checkState must then answer
        // unsupported.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Js.launch();

        assertEquals("unsupported", bluetoothState());
    }

    @Test
    public void shouldShowRequestPermissionRationaleAsksTheCurrentActivity() throws Exception {
        // The controller is kept so the activity can be destroyed later in the test.
        ActivityController<? extends Activity> controller = Js.launch();
        String permission = android.Manifest.permission.ACCESS_FINE_LOCATION;
        Js.Result result = new Js.Result();

        // The shadow package manager's flag decides the answer, and the promise resolves with it
        // as a Boolean.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        Js.call("PermissionManager", "shouldShowRequestPermissionRationale", permission, result.promise());
        assertEquals("resolve", result.settled);
        assertEquals(true, result.value);

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        // Each call needs a new Result because one Result records a single outcome.
        result = new Js.Result();
        Js.call("PermissionManager", "shouldShowRequestPermissionRationale", permission, result.promise());
        assertEquals(false, result.value);

        // After pause, stop and destroy there is no current activity, so the module must reject
        // with this message.
        controller.pause().stop().destroy();
        result = new Js.Result();
        Js.call("PermissionManager", "shouldShowRequestPermissionRationale", permission, result.promise());
        assertEquals("reject", result.settled);
        assertEquals("Permissions API no Activity", result.value);
    }
}
