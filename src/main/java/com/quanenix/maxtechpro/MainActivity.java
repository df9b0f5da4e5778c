package com.quanenix.maxtechpro;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.facebook.react.ReactActivity;

/**
 * Launcher activity. On API 31+ the system splash screen stays up until hideSplashScreen is
 * called, by holding back the first draw of the content.
 */
public class MainActivity extends ReactActivity {
    private volatile boolean splashScreenHidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            final View content = findViewById(android.R.id.content);
            content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (!splashScreenHidden) {
                        return false;
                    }
                    content.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    public void hideSplashScreen() {
        splashScreenHidden = true;
    }
}
