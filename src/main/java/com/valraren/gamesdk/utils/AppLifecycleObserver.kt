/*
 * Tracks whether the app is in the foreground from lifecycle events and forwards each change to
 * one optional listener. Only ON_START and ON_STOP flip the flag, so every other event leaves both
 * the flag and the listener untouched.
 */
package com.valraren.gamesdk.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.valraren.gamesdk.callback.AppStateListener

/**
 * Follows the process lifecycle: the app is in the foreground between ON_START and ON_STOP.
 */
class AppLifecycleObserver : LifecycleEventObserver {
    private var inForeground = false
    private var listener: AppStateListener? = null

    fun isAppInForeground(): Boolean = inForeground

    /**
     * Replaces any earlier listener; a change that arrives before this call updates only the flag.
     */
    fun setListener(listener: AppStateListener) {
        this.listener = listener
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                inForeground = true
                listener?.onForeground()
            }
            Lifecycle.Event.ON_STOP -> {
                inForeground = false
                listener?.onBackground()
            }
            else -> {}
        }
    }
}
