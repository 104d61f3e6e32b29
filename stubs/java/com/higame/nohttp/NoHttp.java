/*
 * Stand-in for the repackaged NoHttp library (com.higame.nohttp) that the U8 host ships; no
 * registry serves it. Only what the application calls is here: initialize keeps the application
 * context, as the library does before its first request.
 */
package com.higame.nohttp;

import android.content.Context;

public final class NoHttp {

    static Context sContext;

    private NoHttp() {
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
