/*
 * Two callbacks without arguments, one for each direction of the change; neither returns anything.
 */
package com.valraren.gamesdk.callback

/**
 * Told by AppLifecycleObserver when the whole app moves to the foreground or the background.
 */
interface AppStateListener {
    fun onForeground()

    fun onBackground()
}
