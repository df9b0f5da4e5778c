// Stand-in for React Native's CatalystInstance (see README: React Native stand-in): the JavaScript
// side. JS calls a native module's @ReactMethod by the module's registered name, with JS values
// (numbers as Double, objects as ReadableMap, arrays as ReadableArray, functions as Callback,
// promises as PromiseImpl). Native calls to JavaScriptModules are recorded in order, as JS
// receives them.
package com.facebook.react.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CatalystInstance {

    /** One call from native code to JavaScript. */
    public static class JSCall {
        public final String method;
        public final Object[] args;

        JSCall(String method, Object[] args) {
            this.method = method;
            this.args = args;
        }
    }

    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final List<JSCall> jsCalls = new ArrayList<>();

    public void addNativeModule(NativeModule module) {
        nativeModules.put(module.getName(), module);
    }

    public List<String> getNativeModuleNames() {
        return new ArrayList<>(nativeModules.keySet());
    }

    <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : nativeModules.values()) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    public Map<String, Object> getConstants(String moduleName) {
        return ((ReactContextBaseJavaModule) nativeModules.get(moduleName)).getConstants();
    }

    /** Calls a module's @ReactMethod as JavaScript does; its exceptions reach the caller. */
    public void callNativeMethod(String moduleName, String methodName, Object... jsArgs) {
        NativeModule module = nativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                if (types.length != jsArgs.length) {
                    throw new IllegalArgumentException(moduleName + "." + methodName + " got "
                            + jsArgs.length + " arguments, expects " + types.length);
                }
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = fromJS(jsArgs[i], types[i]);
                }
                try {
                    method.invoke(module, args);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName);
    }

    /** Turns a JS number into the type a native method takes. */
    private static Object fromJS(Object value, Class<?> type) {
        return type == int.class ? (Object) ((Number) value).intValue() : value;
    }

    @SuppressWarnings("unchecked")
    <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    synchronized (jsCalls) {
                        jsCalls.add(new JSCall(method.getName(), args));
                    }
                    return null;
                });
    }

    /** What native code has sent to JavaScript so far, oldest first. */
    public List<JSCall> getJSCalls() {
        synchronized (jsCalls) {
            return new ArrayList<>(jsCalls);
        }
    }
}
