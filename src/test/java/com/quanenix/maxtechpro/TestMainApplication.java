package com.quanenix.maxtechpro;

/**
 * The app as Robolectric starts it: Android's installer would set the native library folder that
 * SoLoader.init reads, so it is set here before MainApplication.onCreate runs.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getApplicationInfo().dataDir + "/lib";
        super.onCreate();
    }
}
