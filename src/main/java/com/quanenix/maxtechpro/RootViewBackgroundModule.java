/*
 * Lets JavaScript end the startup background. On Android 12 and later it asks MainActivity to hide
 * its splash screen and ignores the color; earlier, it paints the window's root view with the
 * given color one second later.
 */
package com.quanenix.maxtechpro;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RootViewBackgroundModule extends ReactContextBaseJavaModule {

    public RootViewBackgroundModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RootViewBackground";
    }

    @ReactMethod
    public void setBackgroundColor(final String color) {

        // On API 31+ the splash screen is hidden instead of setting the root view background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            final Activity activity = getCurrentActivity();
            // A missing activity, or one other than MainActivity, is ignored.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).hideSplashScreen();
            }
        } else {
            // Posted to the main looper because views must be changed on the UI thread; the
            // activity is read again after the 1000 ms delay, since it may have changed or gone.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    Activity activity = getCurrentActivity();
                    if (activity != null) {
                        View rootView = activity.getWindow().getDecorView();
                        // Color.parseColor accepts strings such as #RRGGBB or names like red, and
                        // throws IllegalArgumentException for anything else.
                        int bgColor = Color.parseColor(color);
                        rootView.getRootView().setBackgroundColor(bgColor);
                    }
                }
            }, 1000);
        }
    }
}
