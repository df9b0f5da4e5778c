// Stand-in for React Native's JavaScriptModule (see README: React Native stand-in): an interface
// whose calls go to JavaScript.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
