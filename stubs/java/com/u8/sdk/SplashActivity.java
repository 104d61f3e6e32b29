/*
 * Stand-in for the reflection helpers of the U8 host's splash screen (com.u8.sdk.SplashActivity)
 * that SplaySplashActivity calls: plain Java reflection, returning null when the lookup or the call
 * fails.
 */
package com.u8.sdk;

import java.lang.reflect.Method;

public class SplashActivity {

    /** The value of the public static field name of cls, or null when there is none. */
    public static Object getConstantValue(Class<?> cls, String name) {
        try {
            return cls.getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Calls the public method name on target, returning its result, or null when the call fails. */
    public static Object invokeInstanceMethod(Object target, String name, Class<?>[] paramTypes, Object[] args) {
        try {
            Method method = target.getClass().getMethod(name, paramTypes);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
