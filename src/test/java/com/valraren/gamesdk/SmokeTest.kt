package com.valraren.gamesdk

import com.u8.sdk.GameActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class SmokeTest : SplayTestBase() {
    @Test
    fun init() {
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        idleUntil { activity.results.isNotEmpty() }
        assertEquals("init ok", activity.results[0])
        println(backend.hits)
    }
}
