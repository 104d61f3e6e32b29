/*
 * Checks that events reach ThinkingData through AnalyticsHelper only when allowed. An install
 * referrer must become one tracked event and close its client. The event log sent to the server
 * must leave the account out on a first-open call. Each test waits for the tracking config, stored
 * encrypted at start, before acting.
 */
package com.valraren.gamesdk

import android.os.Bundle
import cn.thinkingdata.analytics.TDAnalytics
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.valraren.gamesdk.core.InstallReferrerListener
import com.valraren.gamesdk.helper.AnalyticsHelper
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.gamesdk.utils.Utils
import com.valraren.standin.HostDriver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import kotlin.jvm.internal.Ref

/** Analytics: the ThinkingData allow-list, the install referrer and the event log. */
class AnalyticsTest : SplayTestBase() {
    private lateinit var host: HostDriver

    @Before
    fun start() {
        host = HostDriver.startGame()
        // Waits for the start-up config to be saved under KEY_TRACKING_DATA before any event is
        // sent.
        idleUntil { Utils.decrypt("KEY_TRACKING_DATA", host.game).isNotEmpty() }
    }

    private fun tracked(name: String) = TDAnalytics.getTrackedEvents().filter { it.name == name }.map { it.properties }

    @Test
    fun onlyTheEventsThePartnersAskedForAreTracked() {
        AnalyticsHelper.sendScreenView(host.game, "shop")
        AnalyticsHelper.sendEvent("api_login", "connection_error", "timeout")
        assertEquals("shop", tracked("screen_view").last().getString("screen_name"))
        // api_login is not on the allow-list, so nothing is recorded for it.
        assertTrue(tracked("api_login").isEmpty())
    }

    /** A Play install referrer service that answers with one campaign. */
    private class FakeReferrerClient : InstallReferrerClient() {
        var ended = false
        override fun isReady() = true
        override fun startConnection(listener: InstallReferrerStateListener) {}
        override fun endConnection() { ended = true }
        override fun getInstallReferrer() = ReferrerDetails(Bundle().apply {
            putString("install_referrer", "utm_source=ads&utm_campaign=spring")
            putLong("referrer_click_timestamp_seconds", 1700000000)
            putLong("install_begin_timestamp_seconds", 1700000100)
        })
    }

    @Test
    fun installReferrerIsTrackedAndTheConnectionClosed() {
        val client = FakeReferrerClient()
        // InstallReferrerListener takes a Kotlin Ref.ObjectRef, so the fake client is wrapped in
        // one.
        val ref = Ref.ObjectRef<InstallReferrerClient>().apply { element = client }
        InstallReferrerListener(ref).onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED)
        assertTrue(tracked("install_from_GG").isEmpty())
        // A failed setup tracks nothing and leaves the connection open.
        assertFalse(client.ended)
        InstallReferrerListener(ref).onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK)
        val event = tracked("install_from_GG").single()
        assertEquals("utm_source=ads&utm_campaign=spring", event.getString("referrerUrl"))
        // appInstallTime comes from the install-begin timestamp, not from the click timestamp
        // 1700000000.
        assertEquals(1700000100L, event.getLong("appInstallTime"))
        assertTrue(client.ended)
    }

    @Test
    fun eventLogLeavesTheAccountOutOnAFirstLogin() {
        register("player_one", "secret1")
        host.login("player_one", "secret1")
        // The true flag marks the first-open call; the later call passes false along with an event
        // value.
        request { nw, ok, err -> nw.sendDataToVTCServer("first_open", ok, err, true, null) }
        request { nw, ok, err -> nw.sendDataToVTCServer("purchase", ok, err, false, mapOf("amount" to 5)) }
        // Destructuring takes the first two recorded hits, in the order the calls were made.
        val (first, later) = backend.hits("/ads/v1/log")
        assertFalse(first.params.containsKey("accountId") || first.params.containsKey("eventValue"))
        assertEquals(SplayPrefHelper.getInstance(host.game).getUserId(), later.param("accountId"))
        // eventValue arrives as a JSON object built from the map.
        assertEquals(5, (later.params["eventValue"] as JSONObject).getInt("amount"))
        assertEquals("127.0.0.1", later.param("clientIp"))
    }
}
