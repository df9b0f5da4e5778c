/*
 * Reports to JavaScript whether Bluetooth is unsupported, on or off, looking up the default
 * adapter lazily and reusing it once found.
 */
package com.quanenix.maxtechpro;

import android.bluetooth.BluetoothAdapter;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class BluetoothManagerModule extends ReactContextBaseJavaModule {
  private BluetoothAdapter bluetoothAdapter;

  public BluetoothManagerModule (ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void checkState(Callback callback) {
    BluetoothAdapter adapter = getBluetoothAdapter();
    // A missing adapter means no Bluetooth support. Any state other than STATE_ON, including
    // turning on or turning off, counts as "off".
    String state = adapter == null ? "unsupported" : (adapter.getState() == BluetoothAdapter.STATE_ON ? "on" : "off");
    WritableMap response = Arguments.createMap();
    response.putString("state", state);
    callback.invoke(response);
  }

  /**
   * A null result is not cached, so the lookup is retried on every call until an adapter is found.
   */
  private BluetoothAdapter getBluetoothAdapter() {
    if (bluetoothAdapter == null) {
      bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }
    return bluetoothAdapter;
  }

  @Override
  public String getName() {
    return "BluetoothManager";
  }
}
