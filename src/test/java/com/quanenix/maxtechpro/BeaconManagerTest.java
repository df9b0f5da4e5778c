/*
 * Drives AndroidBeaconManager through the bridge as JavaScript would. It then stands in for the
 * AltBeacon library by calling the monitoring and ranging notifiers registered on the
 * application's BeaconManager. Each test checks three things: what onSuccess and onError recorded,
 * the device events read back through Js.events, and the ids as formatted in those events.
 */
package com.quanenix.maxtechpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.facebook.react.bridge.Callback;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 5 to 7: AndroidBeaconManager as JS calls it, with the AltBeacon library behind it. */
@RunWith(RobolectricTestRunner.class)
public class BeaconManagerTest {
    /**
     * Region events report this UUID without dashes. The top level of a ranging event keeps the
     * dashed form.
     */
    private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
    private final List<Object> successes = new ArrayList<>();
    private final List<Object> errors = new ArrayList<>();
    /**
     * onSuccess records only that it ran. onError keeps its first argument, the message, so tests
     * can compare the exact text.
     */
    private final Callback onSuccess = args -> successes.add("ok");
    private final Callback onError = args -> errors.add(args[0]);
    private BeaconManager beaconManager;

    @Before
    public void startApp() throws Exception {
        // Set before launch so the BLE feature is reported when the app and its modules start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Js.launch();
        // Runs the main looper's queued work, including the beacon service connection that the
        // monitoring test counts.
        Js.idle();
        // The tests read regions and notifiers from this instance, so it must be the one the
        // module registered them on.
        beaconManager = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void constantsGiveTheSupportCodes() {
        Map<String, Object> expected = new HashMap<>();
        expected.put("SUPPORTED", 0);
        expected.put("NOT_SUPPORTED_MIN_SDK", 1);
        expected.put("NOT_SUPPORTED_BLE", 2);
        expected.put("NOT_SUPPORTED_CANNOT_GET_ADVERTISER", 4);
        expected.put("NOT_SUPPORTED_CANNOT_GET_ADVERTISER_MULTIPLE_ADVERTISEMENTS", 5);
        // Map equality requires exactly these five keys with these values, no more and no fewer.
        assertEquals(expected, Js.catalyst().getConstants("AndroidBeaconManager"));
    }

    /**
     * Builds the map shape of a region event. Values go in exactly as given, so "" and null stay
     * as they are.
     */
    private static Map<String, Object> region(String identifier, String uuid, String major, String minor) {
        Map<String, Object> region = new HashMap<>();
        region.put("identifier", identifier);
        region.put("uuid", uuid);
        region.put("major", major);
        region.put("minor", minor);
        return region;
    }

    @Test
    public void monitoringSendsRegionEventsWithHexIdentifiersAndWildcards() {
        // The launch in setup must have produced exactly one beaconServiceConnected event.
        assertEquals(1, Js.events("beaconServiceConnected").size());

        // The numbers arrive as doubles, as JS numbers do. 258 is hex 0102, and -1 is the wildcard
        // that the events show as an empty string.
        Js.call("AndroidBeaconManager", "startMonitoring", "home", UUID, 258.0, -1.0, onSuccess, onError);
        assertEquals(Arrays.asList("ok"), successes);
        // Takes the region the module started monitoring. Each notifier then gets enter, inside,
        // exit and outside, in that order, as the library would report them.
        Region region = beaconManager.getMonitoredRegions().iterator().next();
        for (MonitorNotifier notifier : beaconManager.getMonitoringNotifiers()) {
            notifier.didEnterRegion(region);
            notifier.didDetermineStateForRegion(MonitorNotifier.INSIDE, region);
            notifier.didExitRegion(region);
            notifier.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region);
        }

        // Expected event: the UUID without dashes, an empty string for the wildcard, and 258 as
        // the four hex digits 0102.
        Map<String, Object> expected = region("home", "2f234454cf6d4a0fadf2f4911ba9ffa6", "", "0102");
        assertEquals(Arrays.asList(expected), Js.events("regionDidEnter"));
        assertEquals(Arrays.asList(expected), Js.events("regionDidExit"));
        // didDetermineState events carry the same fields plus state, in firing order: inside, then
        // outside.
        Map<String, Object> inside = new HashMap<>(expected);
        inside.put("state", "inside");
        Map<String, Object> outside = new HashMap<>(expected);
        outside.put("state", "outside");
        assertEquals(Arrays.asList(inside, outside), Js.events("didDetermineState"));
    }

    @Test
    public void rangingSendsEachBeacon() {
        Js.call("AndroidBeaconManager", "startRanging", "shop", UUID, onSuccess, onError);
        assertEquals(Arrays.asList("ok"), successes);
        Region region = beaconManager.getRangedRegions().iterator().next();
        // The ids are given in decimal, and the events are expected to show them as four hex
        // digits: 1 becomes 0001 and 256 becomes 0100.
        List<Beacon> beacons = Arrays.asList(
                new Beacon.Builder().setId1(UUID).setId2("1").setId3("256").setRssi(-60).build(),
                new Beacon.Builder().setId1(UUID).setId2("2").setId3("3").setRssi(-75).build());
        for (RangeNotifier notifier : beaconManager.getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(beacons, region);
        }

        // The first beaconsDidRange event has the region identifier and dashed uuid at the top
        // level, plus a beacons array.
        Map<String, Object> event = (Map<String, Object>) Js.events("beaconsDidRange").get(0);
        assertEquals("shop", event.get("identifier"));
        assertEquals(UUID, event.get("uuid"));
        // The per-beacon entry has no identifier key, so it is removed after region() builds the
        // map. Its uuid has no dashes.
        Map<String, Object> first = region(null, "2f234454cf6d4a0fadf2f4911ba9ffa6", "0001", "0100");
        first.remove("identifier");
        // rssi is compared as a double because toHashMap returns bridge numbers as Double.
        first.put("rssi", -60.0);
        Map<String, Object> second = new HashMap<>(first);
        // The second beacon differs only in major 2, minor 3 and rssi -75.
        second.putAll(Map.of("major", "0002", "minor", "0003", "rssi", -75.0));
        assertEquals(Arrays.asList(first, second), event.get("beacons"));
    }

    @Test
    public void aUuidThatDoesNotParseCallsOnError() {
        // Both calls pass a string that the identifier parser rejects. Each must call onError with
        // the parser's message and must not call onSuccess.
        Js.call("AndroidBeaconManager", "startMonitoring", "home", "not-a-uuid", 1.0, 1.0, onSuccess, onError);
        Js.call("AndroidBeaconManager", "startRanging", "shop", "not-a-uuid", onSuccess, onError);

        assertTrue(successes.isEmpty());
        // One message per call, in call order.
        assertEquals(Arrays.asList("Unable to parse Identifier.", "Unable to parse Identifier."), errors);
    }
}
