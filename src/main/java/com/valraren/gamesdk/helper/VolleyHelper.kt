/*
 * Creates the shared request queue lazily and hands it out through the companion.
 */
package com.valraren.gamesdk.helper

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * Holds the app's one Volley queue, made from the application context on the first getInstance.
 */
class VolleyHelper private constructor(context: Context) {
    private val requestQueue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    companion object {
        private var instance: VolleyHelper? = null

        @Synchronized
        fun getInstance(context: Context?): VolleyHelper? {
            // Before the first creation, a null context yields null; once the instance exists,
            // later contexts are ignored.
            if (instance == null && context != null) instance = VolleyHelper(context)
            return instance
        }

        // Null until getInstance has succeeded once.
        fun getRequestQueue(): RequestQueue? = instance?.requestQueue
    }
}
