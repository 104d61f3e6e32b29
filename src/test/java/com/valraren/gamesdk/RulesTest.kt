/*
 * Unit-level checks of the rules the SDK's flows rely on: session serialization with its hash
 * check and guest marking, what SplayPrefHelper.clear keeps, configuration parsing, logging
 * switches, and billing result messages. Most tests work on the application context directly and
 * need no game. The logging test changes static switches and restores them itself, since
 * SplayTestBase does not reset them. Configuration parsing keeps state between calls, so the two
 * parseConfiguration calls must run in the order shown.
 */
package com.valraren.gamesdk

import android.util.Log
import com.valraren.gamesdk.billingv3import.IabException
import com.valraren.gamesdk.billingv3import.IabResult
import com.valraren.gamesdk.core.SplayConfig
import com.valraren.gamesdk.helper.LogUtils
import com.valraren.gamesdk.helper.SplayLogHelper
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.gamesdk.models.SplaySession
import com.valraren.standin.HostDriver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The rules the jobs rest on: sessions, stored prefs, config parsing, logging, billing texts. */
class RulesTest : SplayTestBase() {
    /**
     * A getter, so the context is looked up again on each use rather than captured once.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Builds a complete session; the username alone decides whether it counts as a guest.
     */
    private fun session(username: String) = SplaySession().apply {
        accessToken = "token"; refreshToken = "refresh"; expireDate = "3600"; userId = "42"; userName = username
    }

    @Test
    fun sessionHashIsCheckedAndGuestsAreMarked() {
        val serialized = JSONObject(SplaySession.serialize(session("player_one")))
        // deserialize accepts the session wrapped under data as well as flat, as the next lines
        // show.
        val back = SplaySession.deserialize(JSONObject().put("data", serialized))!!
        assertEquals(listOf("token", "42", "player_one"), listOf(back.accessToken, back.userId, back.userName))
        assertEquals(0, back.accountType)
        // A username starting with _fastlogin_ marks the session as a guest, account type 1; other
        // names give 0.
        assertEquals(1, SplaySession.deserialize(JSONObject(SplaySession.serialize(session("_fastlogin_42"))))!!.accountType)
        // A changed hash, a user id of "null" or a missing access_token each make deserialize
        // return null instead of a partial session.
        assertNull(SplaySession.deserialize(JSONObject(serialized.toString()).put("hash", "forged")))
        assertNull(SplaySession.deserialize(JSONObject(serialized.toString()).put("user_id", "null")))
        assertNull(SplaySession.deserialize(JSONObject(serialized.toString()).apply { remove("access_token") }))
    }

    @Test
    fun clearEndsTheSessionButKeepsTheDevice() {
        val pref = SplayPrefHelper.getInstance(context)
        pref.setDeviceId("device-1")
        pref.setEmail("one@mail.example")
        // accountType and age are set so the test can check that clear resets them as well.
        pref.setSession(session("player_one").apply { accountType = 1; age = 20 })
        assertEquals(listOf("42", "player_one", "token"), listOf(pref.getUserId(), pref.getUserName(), pref.getAccessToken()))
        pref.clear()
        // After clear, the id, name, token and email read back as empty strings rather than null.
        assertEquals(listOf("", "", "", ""), listOf(pref.getUserId(), pref.getUserName(), pref.getAccessToken(), pref.getEmail()))
        // The account type resets to -1, not 0, and the age to 0.
        assertEquals(-1 to 0, pref.getAccountType() to pref.getAgeUserPlay())
        // The device id outlives clear, so the device is still recognised after a logout.
        assertEquals("device-1", pref.getDeviceId())
        pref.setPosition_update_info(3)
        pref.setRequest_id(77)
        // clear_update_info resets only the update flow: the position goes back to 1 and the
        // request id to 0.
        pref.clear_update_info()
        assertEquals(1 to 0, pref.getPosition_update_info() to pref.getRequest_id())
    }

    @Test
    fun configParsesFlatOrWrappedAndDefaultsTheRegisterMethods() {
        // Wrapped under data, with showLog set, so both the wrapper and the flag are parsed.
        val wrapped = JSONObject().put("data", JSONObject().put("serviceId", 7).put("loginMethods", org.json.JSONArray(listOf("GUEST")))
            .put("registerMethods", org.json.JSONArray(listOf("MOBILE"))).put("showLog", true))
        val config = SplayConfig.parseConfiguration(wrapped, context)
        assertEquals(7L, config.serviceId)
        assertEquals(listOf("GUEST"), config.loginMethods)
        assertEquals(listOf("MOBILE"), config.registerMethods)
        assertTrue(config.isShowLog)
        val card = JSONObject().put("method", "CARD").put("options", org.json.JSONArray().put(JSONObject().put("currency", "VND")))
        // Flat form with no loginMethods or registerMethods, and a term_info block, to check
        // defaults and side effects.
        val flat = SplayConfig.parseConfiguration(JSONObject().put("serviceId", 8).put("term_info", JSONObject().put("tos_url_en", "https://t.example"))
            .put("paymentMethods", org.json.JSONArray().put(card)), context)
        assertEquals(8L, flat.serviceId)
        // An option without amounts has none.
        assertEquals(0, flat.paymentMethods!![0].paymentOptions!![0].amounts!!.size)
        // Without registerMethods in the response, the default list is USERNAME then MOBILE.
        assertEquals(listOf("USERNAME", "MOBILE"), flat.registerMethods)
        // A key the response leaves out keeps its earlier value.
        assertEquals(listOf("GUEST"), flat.loginMethods)
        // Parsing term_info stores the English terms URL in the prefs as a side effect.
        assertEquals("https://t.example", SplayPrefHelper.getInstance(context).getTos_url_en())
    }

    @Test
    fun loggingFollowsItsSwitches() {
        // Clears the captured logs so only lines from this test are counted.
        ShadowLog.clear()
        // Logged before any init has turned logging on, so the line is dropped.
        SplayLogHelper(context).info("quiet", "hidden")
        // The remote configuration's showLog turns it on at init.
        backend.app("splay-demo-key").showLog = true
        HostDriver.startGame()
        SplayLogHelper(context).info("loud", "shown")
        assertTrue(ShadowLog.getLogsForTag("quiet").isEmpty())
        assertEquals("shown", ShadowLog.getLogsForTag("loud").single().msg)

        // The tag is splay_ plus the name cut so the whole tag is at most 22 characters: 6 for the
        // prefix and 16 of the name; Short fits whole.
        assertEquals("splay_SplayLoginFragme", LogUtils.makeLogTag("SplayLoginFragmentActivity"))
        assertEquals("splay_Short", LogUtils.makeLogTag("Short"))
        // At level INFO, debug lines are dropped and info lines are kept.
        LogUtils.LOG_LEVEL = Log.INFO
        LogUtils.LOGD("level", "debug dropped")
        LogUtils.LOGI("level", "info kept")
        // With logging disabled, info is dropped but errors are still written.
        LogUtils.LOGGING_ENABLED = false
        LogUtils.LOGI("level", "info dropped")
        LogUtils.LOGE("level", "errors always")
        // Both statics are restored, because they would otherwise carry over into the next test.
        LogUtils.LOGGING_ENABLED = true
        LogUtils.LOG_LEVEL = Log.DEBUG
        assertEquals(listOf("info kept", "errors always"), ShadowLog.getLogsForTag("level").map { it.msg })
    }

    @Test
    fun billingResultsNameTheirCodes() {
        val cancelled = IabResult(-1005, "Purchase stopped")
        // The message is the given text followed by the response code and its description in
        // brackets; -1005 is described as User cancelled.
        assertEquals("Purchase stopped (response: -1005:User cancelled)", cancelled.message)
        assertTrue(cancelled.isFailure)
        // IabException builds its message in the same format, and code 6 is described as Error.
        assertEquals("Server said no (response: 6:Error)", IabException(6, "Server said no").message)
    }
}
