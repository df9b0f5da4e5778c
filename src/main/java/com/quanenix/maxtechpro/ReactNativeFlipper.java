/*
 * Empty hook called from MainApplication.onCreate; its arguments are not used.
 */
package com.quanenix.maxtechpro;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
  }
}
