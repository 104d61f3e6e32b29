/*
 * Base class for the SDK tests. It starts one SplayBackend per test class and, before every test,
 * resets the backend and forgets the SDK's static singletons by reflection, so each test starts a
 * cold SDK. After each test, requests still in flight are cancelled. The request and register
 * helpers call SplayNetworkHelper directly and wait on the main looper for the Volley answer,
 * turning a network failure into an assertion failure.
 */
package com.valraren.gamesdk

import com.android.volley.Response
import com.android.volley.VolleyError
import com.valraren.gamesdk.helper.SplayNetworkHelper
import com.valraren.gamesdk.helper.VolleyHelper
import com.valraren.standin.HostDriver
import com.valraren.standin.SplayBackend
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs under Robolectric against the backend stand-in, with the SDK's singletons forgotten before
 * each test (Robolectric keeps static state from one test to the next).
 */
@RunWith(RobolectricTestRunner::class)
abstract class SplayTestBase {
    companion object {
        /**
         * Shared by every test in a class and replaced when the next class starts.
         */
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

        /**
         * Sets each named static field to null by reflection, private fields included. A class or
         * field that does not exist throws, which fails the test setup.
         */
        private fun clearStatic(className: String, vararg fields: String) {
            val cls = Class.forName(className)
            for (name in fields) {
                val field = cls.getDeclaredField(name)
                field.isAccessible = true
                field.set(null, null)
            }
        }
    }

    @Before
    fun resetState() {
        // The old Volley queue is stopped before its holder is nulled, so its threads cannot
        // deliver answers into the new test.
        backend.reset()
        VolleyHelper.getRequestQueue()?.stop()
        clearStatic("com.valraren.gamesdk.helper.VolleyHelper", "instance")
        clearStatic("com.valraren.gamesdk.helper.SplayPrefHelper", "defaultInstance")
        clearStatic("com.valraren.gamesdk.helper.SplayNetworkHelper", "defaultInstance", "requestQueue")
        clearStatic("com.valraren.gamesdk.helper.AnalyticsHelper", "context")
        clearStatic("com.valraren.gamesdk.core.SplayGameSDK", "mFbCallBackManager")
        clearStatic("com.u8.sdk.SplaySDK", "instance")
        // The analytics app id and server URL are nulled too, so the next init sets them up again.
        clearStatic("cn.thinkingdata.analytics.TDAnalytics", "sAppId", "sServerUrl")
    }

    /** Answers still on their way would otherwise reach the screens of the next test. */
    @After
    fun dropPendingRequests() {
        VolleyHelper.getRequestQueue()?.cancelAll { true }
    }

    /**
     * Thin wrapper so subclasses can poll the main looper without naming HostDriver.
     */
    fun idleUntil(done: () -> Boolean) = HostDriver.idleUntil(done = done)

    /** Sends one request through the SDK and waits for its answer. */
    fun request(send: (SplayNetworkHelper, Response.Listener<JSONObject>, Response.ErrorListener) -> Unit): JSONObject {
        var answer: JSONObject? = null
        var failure: VolleyError? = null
        send(SplayNetworkHelper.getInstance()!!, Response.Listener { answer = it }, Response.ErrorListener { failure = it })
        idleUntil { answer != null || failure != null }
        failure?.let { throw AssertionError("request failed", it) }
        return answer!!
    }

    /**
     * Registers through the SDK under the fixed channel test and returns the raw answer, which
     * callers pass to SplaySession.deserialize when they need the token.
     */
    fun register(username: String, password: String): JSONObject =
        request { nw, ok, err -> nw.registerByUsername("test", username, password, ok, err) }
}
