package com.valraren.gamesdk

import android.os.Looper
import com.valraren.standin.SplayBackend
import org.junit.AfterClass
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs under Robolectric against the backend stand-in, with the SDK's singletons forgotten before
 * each test (Robolectric keeps static state from one test to the next).
 */
@RunWith(RobolectricTestRunner::class)
abstract class SplayTestBase {
    companion object {
        lateinit var backend: SplayBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = SplayBackend.start()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.close()
        }

        private fun clearStatic(className: String, vararg fields: String) {
            val cls = Class.forName(className)
            for (name in fields) {
                val field = cls.getDeclaredField(name)
                field.isAccessible = true
                field.set(null, null)
            }
        }

        fun resetSdk() {
            com.valraren.gamesdk.helper.VolleyHelper.getRequestQueue()?.stop()
            clearStatic("com.valraren.gamesdk.helper.VolleyHelper", "instance")
            clearStatic("com.valraren.gamesdk.helper.SplayPrefHelper", "defaultInstance")
            clearStatic("com.valraren.gamesdk.helper.SplayNetworkHelper", "defaultInstance", "requestQueue")
            clearStatic("com.valraren.gamesdk.helper.AnalyticsHelper", "context")
            clearStatic("com.valraren.gamesdk.core.SplayGameSDK", "mFbCallBackManager")
            clearStatic("com.u8.sdk.SplaySDK", "instance")
            clearStatic("cn.thinkingdata.analytics.TDAnalytics", "sAppId", "sServerUrl")
        }
    }

    @Before
    fun resetState() {
        backend.reset()
        resetSdk()
    }

    /** Runs the main looper, letting background threads work, until done() or the deadline. */
    fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > deadline) fail("timed out; backend saw ${backend.hits}")
            Thread.sleep(10)
        }
    }
}
