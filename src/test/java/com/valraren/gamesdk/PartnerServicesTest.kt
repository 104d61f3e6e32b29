/*
 * Tests the KOL sponsor-code calls, the support submission and play-time reporting by calling
 * SplayNetworkHelper methods directly through request. Each test checks the JSON answers and the
 * requests that SplayBackend recorded.
 */
package com.valraren.gamesdk

import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.gamesdk.utils.Utils
import com.valraren.standin.HostDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The KOL (sponsor) and support calls and play-time tracking. */
class PartnerServicesTest : SplayTestBase() {

    @Test
    fun kolCodeIsStartedAndSupportIsSubmittedWithTheSdkToken() {
        val host = HostDriver.startGame()
        register("player_one", "secret1")
        host.login("player_one", "secret1")
        val pref = SplayPrefHelper.getInstance(host.game)
        // None of the KOL calls below takes a code argument, yet the backend's sponsorCodes come
        // back as KOL42, so the code stored here is what they send.
        pref.setInputCode("KOL42")
        assertTrue(request { nw, ok, err -> nw.requestDataWithCodeKOL(ok, err) }.getBoolean("status"))
        val info = request { nw, ok, err -> nw.checkRequestDataKOL({ ok.onResponse(it) }, err) }
        assertEquals("KOL42", info.getJSONObject("data").getJSONArray("sponsorCodes").getString(0))

        // The SDK token from authenTokenSdk is passed to submitSupport.
        val token = request { nw, ok, err -> nw.authenTokenSdk(ok, err) }.getJSONObject("data").getString("token")
        assertEquals("KOL42", request { nw, ok, err -> nw.submitSupport(token, { ok.onResponse(it) }, err) }.getJSONObject("data").getString("code"))
        // The last recorded hit must carry that token unchanged as its Authorization header.
        assertEquals(token, backend.hits("/submitSupport").last().headers["Authorization"])
    }

    @Test
    fun playTimeNeedsAPartnerToken() {
        HostDriver.startGame()
        // The sign is the MD5 of the client id followed by the app key, in that order;
        // getPartnerLogin exchanges it for the partner token that play-time reporting needs.
        val sign = Utils.generateHashMD5("client-7" + "splay-demo-key")
        val token = request { nw, ok, err -> nw.getPartnerLogin(sign, "client-7", ok, err) }.getJSONObject("data").getString("token")
        assertTrue(request { nw, ok, err -> nw.sendTimeUserPlay(60, token, ok, err) }.getBoolean("status"))
        // Sixty seconds of play are reported under the demo app's service id, 1001.
        assertEquals("1001", backend.hits("/time/update").last().param("serviceId"))
    }
}
