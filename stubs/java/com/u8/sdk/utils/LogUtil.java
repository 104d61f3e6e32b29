/*
 * Stand-in for the U8 host's logger (com.u8.sdk.utils.LogUtil): d and e write to android.util.Log
 * under the host's tag.
 */
package com.u8.sdk.utils;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "U8SDK";

    private LogUtil() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
