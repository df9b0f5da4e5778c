// Stand-in for React Native's PermissionAwareActivity (see README: React Native stand-in).
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    boolean shouldShowRequestPermissionRationale(String permission);
}
