/*
 * Starts the app under Robolectric through its launcher intent and checks the React instance that
 * comes up. The launched activity must be MainActivity, six named native modules must be
 * registered, and AndroidSearchPicker must be the only view manager. The names are printed before
 * any assertion, so a failing run still shows what was registered.
 */
package com.quanenix.maxtechpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 1, and the README's start command: starts the app from its manifest and prints the native
 * modules and view managers that the React instance holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsTheAppWithEveryModuleRegistered() throws Exception {
        assertTrue(Js.launch().get() instanceof MainActivity);

        CatalystInstance catalyst = Js.catalyst();
        List<String> viewManagers = new ArrayList<>(
                Js.instanceManager().getCurrentReactContext().getNativeModule(UIManagerModule.class).getViewManagers().keySet());
        System.out.println("Native modules: " + String.join(", ", catalyst.getNativeModuleNames()));
        System.out.println("View managers: " + String.join(", ", viewManagers));

        // containsAll requires only these six names, so other registered modules do not fail the
        // test.
        assertTrue(catalyst.getNativeModuleNames().containsAll(Arrays.asList(
                "AndroidBeaconManager", "BluetoothManager", "PermissionManager", "RootViewBackground",
                "AndroidLocationService", "AndroidNotificationManager")));
        // This is exact list equality, so an extra view manager or a missing one fails the test.
        assertEquals(Arrays.asList("AndroidSearchPicker"), viewManagers);
    }
}
