// Stand-in for React Native's Arguments (see README: React Native stand-in).
package com.facebook.react.bridge;

import android.os.Bundle;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = createMap();
        for (String key : bundle.keySet()) {
            map.putString(key, bundle.getString(key));
        }
        return map;
    }
}
