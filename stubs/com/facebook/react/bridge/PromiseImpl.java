// Stand-in for React Native's PromiseImpl (see README: React Native stand-in): a JS promise, settled
// once; a rejection reaches JS as {message}.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private Callback resolve;
    private Callback reject;

    public PromiseImpl(Callback resolve, Callback reject) {
        this.resolve = resolve;
        this.reject = reject;
    }

    @Override
    public synchronized void resolve(Object value) {
        if (resolve != null) {
            resolve.invoke(value);
        }
        resolve = null;
        reject = null;
    }

    @Override
    public synchronized void reject(Throwable throwable) {
        if (reject != null) {
            WritableMap error = Arguments.createMap();
            error.putString("message", throwable.getMessage());
            reject.invoke(error);
        }
        resolve = null;
        reject = null;
    }
}
