// Stand-in for React Native's Promise (see README: React Native stand-in).
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);
}
