/*
 * Sets up the React Native host: the autolinked packages plus the app's own native modules, the
 * JavaScript entry module index, Hermes on and the new architecture off. onCreate initialises
 * SoLoader first and then calls the Flipper hook, whose body is empty.
 */
package com.quanenix.maxtechpro;

import androidx.multidex.MultiDexApplication;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplication extends MultiDexApplication implements ReactApplication {

  private final ReactNativeHost mReactNativeHost =
      new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // With developer support off, the host does not load JavaScript from a development
          // server.
          return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // PackageList holds only autolinked packages, so each hand-written package must be added
          // here for its modules to reach JavaScript.
          packages.add(new RootViewBackgroundPackage());
          packages.add(new SearchPickerPackage());
          packages.add(new BeaconManagerPackage());
          packages.add(new BluetoothManagerPackage());
          packages.add(new PermissionManagerPackage());
          packages.add(new LocationPackage());
          packages.add(new NotificationPackage());
          packages.add(new SerialPortPackage());
          packages.add(new WakeLockPackage());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected boolean isNewArchEnabled() {
          return false;
        }

        @Override
        protected Boolean isHermesEnabled() {
          return true;
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // SoLoader is initialised before the React instance is used, since React Native loads its
    // native libraries through it.
    SoLoader.init(this, /* native exopackage */ false);
    ReactNativeFlipper.initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
  }
}
