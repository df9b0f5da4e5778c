/*
 * Bridges the AltBeacon library to React Native. The constructor configures the shared
 * BeaconManager's scan timing and parser, then binds this module as its consumer, so the library
 * calls back into onBeaconServiceConnect and the context methods here. JavaScript then calls
 * startMonitoring or startRanging with a region. Each call registers the module's single monitor
 * or range notifier, whose callbacks turn regions and beacons into maps and emit them as device
 * events. Events are dropped when no JavaScript instance is active.
 */
package com.quanenix.maxtechpro;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.bluetooth.BluetoothMedic;

/**
 * Serves as both the native module and the BeaconConsumer, so the beacon service binds through
 * this object's context methods.
 */
public class BeaconManagerModule extends ReactContextBaseJavaModule implements BeaconConsumer {

  private final ReactApplicationContext reactContext;
  private final Context applicationContext;
  /**
   * Application-wide instance from the library, so settings made here apply to every user of it in
   * the process.
   */
  private final BeaconManager beaconManager;

  public BeaconManagerModule(ReactApplicationContext reactContext) {
    super(reactContext);

    this.reactContext = reactContext;
    this.applicationContext = reactContext.getApplicationContext();
    this.beaconManager = BeaconManager.getInstanceForApplication(applicationContext);
    // Values are in milliseconds. In the foreground each 10 second scan is followed by a 30 second
    // pause, and background scans also last 10 seconds.
    this.beaconManager.setForegroundBetweenScanPeriod(30000L);
    this.beaconManager.setForegroundScanPeriod(10000L);
    this.beaconManager.setBackgroundScanPeriod(10000L);

    new BackgroundPowerSaver(applicationContext);

    // Clearing the default parsers means only advertisements matching this one layout are decoded.
    // Its three identifier fields are what regions and the response maps read as id1, id2 and id3.
    beaconManager.getBeaconParsers().clear();
    beaconManager.getBeaconParsers().add(new BeaconParser()
      .setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"));
    BluetoothMedic.getInstance().enablePowerCycleOnFailures(reactContext);

    // Prevents binding twice; onBeaconServiceConnect runs once the binding completes.
    if (!this.beaconManager.isBound(this)) {
      this.beaconManager.bind(this);
    }
  }

  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    constants.put("SUPPORTED", 0);
    constants.put("NOT_SUPPORTED_MIN_SDK", 1);
    constants.put("NOT_SUPPORTED_BLE", 2);
    constants.put("NOT_SUPPORTED_CANNOT_GET_ADVERTISER_MULTIPLE_ADVERTISEMENTS", 5);
    constants.put("NOT_SUPPORTED_CANNOT_GET_ADVERTISER", 4);
    return constants;
  }

  @Override
  public void onBeaconServiceConnect() {
    // Emitted with no payload to tell JavaScript the beacon service is ready.
    sendEvent(reactContext, "beaconServiceConnected", null);
  }

  /**
   * These three context methods satisfy BeaconConsumer, so the library binds its service through
   * the application context.
   */
  @NonNull
  @Override
  public Context getApplicationContext() {
    return applicationContext;
  }

  @Override
  public void unbindService(ServiceConnection serviceConnection) {
    applicationContext.unbindService(serviceConnection);
  }

  @Override
  public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
    return applicationContext.bindService(intent, serviceConnection, i);
  }

  @ReactMethod
  public void startMonitoring(String identifier, String uuid, int minor, int major, Callback onSuccess, Callback onError) {
    try {
      String majorString = String.valueOf(major).equals("-1") ? "" : String.valueOf(major);
      String minorString = String.valueOf(minor).equals("-1") ? "" : String.valueOf(minor);
      Region region = createRegion(identifier, uuid, minorString, majorString);
      beaconManager.startMonitoringBeaconsInRegion(region);
      // The same notifier object serves every monitored region, and its events tell regions apart
      // by their identifier field.
      beaconManager.addMonitorNotifier(monitorNotifier);
      onSuccess.invoke();
    } catch (Exception error) {
      // Any failure, such as a uuid that cannot be parsed, reaches JavaScript only as the
      // exception message.
      onError.invoke(error.getMessage());
    }
  }

  private MonitorNotifier monitorNotifier = new MonitorNotifier() {
    @Override
    public void didEnterRegion(Region region) {
      sendEvent(reactContext, "regionDidEnter", createMonitoringResponse(region));
    }

    @Override
    public void didExitRegion(Region region) {
      sendEvent(reactContext, "regionDidExit", createMonitoringResponse(region));
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
      // Any state other than INSIDE or OUTSIDE is reported as "unknown".
      String stateString = "unknown";
      switch (state) {
        case MonitorNotifier.INSIDE:
          stateString = "inside";
          break;
        case MonitorNotifier.OUTSIDE:
          stateString = "outside";
      }
      WritableMap regionResponse = createMonitoringResponse(region);
      regionResponse.putString("state", stateString);
      sendEvent(reactContext, "didDetermineState", regionResponse);
    }
  };

  /**
   * Builds the payload shared by the enter, exit and state events. Identifiers the region leaves
   * as wildcards come out as empty strings, and the rest have their "0x" prefix removed.
   */
  private WritableMap createMonitoringResponse(Region region) {
    WritableMap map = new WritableNativeMap();
    String uuid = region.getId1() != null ? region.getId1().toHexString() : "";
    String major = region.getId2() != null ? region.getId2().toHexString() : "";
    String minor = region.getId3() != null ? region.getId3().toHexString() : "";
    map.putString("identifier", region.getUniqueId());
    map.putString("uuid", uuid.replace("0x", ""));
    map.putString("major", major.replace("0x", ""));
    map.putString("minor", minor.replace("0x", ""));
    return map;
  }

  @ReactMethod
  public void startRanging(String identifier, String uuid, Callback onSuccess, Callback onError) {
    try {
      Region region = createRegion(identifier, uuid);
      beaconManager.startRangingBeaconsInRegion(region);
      beaconManager.addRangeNotifier(rangeNotifier);
      onSuccess.invoke();
    } catch (Exception error) {
      onError.invoke(error.getMessage());
    }
  }

  private RangeNotifier rangeNotifier = new RangeNotifier() {
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
      sendEvent(reactContext, "beaconsDidRange", createRangingResponse(beacons, region));
    }
  };

  /**
   * The region uuid here comes from Identifier.toString, while each beacon's uuid comes from
   * toHexString with "0x" removed, so the two are formatted by different methods.
   */
  private WritableMap createRangingResponse(Collection<Beacon> beacons, Region region) {
    WritableMap map = new WritableNativeMap();
    String uuid = region.getId1() != null ? region.getId1().toString() : "";
    map.putString("identifier", region.getUniqueId());
    map.putString("uuid", uuid);

    WritableArray beaconArray = new WritableNativeArray();
    for (Beacon beacon : beacons) {
      WritableMap beaconMap = new WritableNativeMap();

      beaconMap.putString("uuid", beacon.getId1().toHexString().replace("0x", ""));
      // Major and minor are added only when the beacon carries more than two identifiers;
      // otherwise its map holds just uuid and rssi.
      if (beacon.getIdentifiers().size() > 2) {
        String id2HexString = beacon.getId2().toHexString();
        String id3HexString = beacon.getId3().toHexString();
        beaconMap.putString("major", id2HexString.replace("0x", ""));
        beaconMap.putString("minor", id3HexString.replace("0x", ""));
      }
      beaconMap.putInt("rssi", beacon.getRssi());
      beaconArray.pushMap(beaconMap);
    }
    map.putArray("beacons", beaconArray);

    return map;
  }

  /**
   * Emission is skipped when no JavaScript instance is running, so events raised before the bridge
   * is up or after it is torn down are lost.
   */
  private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
    if (reactContext.hasActiveCatalystInstance()) {
      reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
    }
  }

  private Region createRegion(String identifier, String uuid) {
    // A null uuid leaves id1 null, which matches any uuid. A non-null string that Identifier.parse
    // rejects throws, and the callers report that through onError.
    Identifier id1 = uuid == null ? null : Identifier.parse(uuid);
    return new Region(identifier, id1, null, null);
  }

  private Region createRegion(String identifier, String uuid, String minor, String major) {
    Identifier id1 = uuid == null ? null : Identifier.parse(uuid);
    // Empty strings, which startMonitoring produces from -1, become null wildcards. The parameters
    // list minor before major, but major still goes to id2.
    Identifier id2 = major.length() > 0 ? Identifier.parse(major) : null;
    Identifier id3 = minor.length() > 0 ? Identifier.parse(minor) : null;
    return new Region(identifier, id1, id2, id3);
  }

  @Override
  public String getName() {
    // Name under which JavaScript finds this module.
    return "AndroidBeaconManager";
  }
}
