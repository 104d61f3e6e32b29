/*
 * Drives SplayNetworkHelper's account calls end to end against a recording backend: registration
 * by name and by mobile, password reset, account deletion, passport updates, the device check,
 * social logins and avatars. Each test starts the game fresh and issues calls through request.
 * request hands the lambda the helper and its success and error callbacks and returns the answer
 * as JSON. Texted codes and recorded hits are read back from backend.
 */
package com.valraren.gamesdk

import com.valraren.gamesdk.helper.SplayNetworkHelper
import com.valraren.gamesdk.models.SplaySession
import com.valraren.standin.HostDriver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The account calls of SplayNetworkHelper, against the backend stand-in. */
class AccountApiTest : SplayTestBase() {

    @Before
    fun startGame() {
        HostDriver.startGame()
    }

    /**
     * The !! make a test fail at once when the answer carries no session or no access token.
     */
    private fun token(answer: JSONObject) = SplaySession.deserialize(answer)!!.accessToken!!

    private fun login(username: String, password: String) = request { nw, ok, err -> nw.login("t", username, password, ok, err) }

    @Test
    fun registerByNameGivesACheckedSession() {
        val session = SplaySession.deserialize(register("player_one", "secret1"))
        assertNotNull(session)
        assertEquals("player_one", session!!.userName)
    }

    @Test
    fun registerByMobileNeedsTheTextedCode() {
        val sent = request { nw, ok, err -> nw.registerByMobile("t", "0912345678", "secret1", ok, err) }
        assertTrue(sent.getBoolean("status"))
        // The code is read only after registerByMobile has run, so that call must come first.
        val code = backend.lastOtp("0912345678")
        val active = request { nw, ok, err -> nw.activeMobileRegister("t", "0912345678", "secret1", "84", code, ok, err) }
        assertEquals("0912345678", SplaySession.deserialize(active)!!.userName)
        assertTrue(login("0912345678", "secret1").getBoolean("status"))
    }

    @Test
    fun passwordResetByEmailAndByMobileSteps() {
        register("player_one", "secret1")
        backend.setAccountContact("player_one", "one@mail.example", "0912345678")
        assertTrue(request { nw, ok, err -> nw.resetPassByEmail("t", "player_one", ok, err) }.getBoolean("status"))
        // "678" is the last three digits of the mobile set above, and the texted code is read only
        // after this check.
        assertTrue(request { nw, ok, err -> nw.checkLastDigitsMobile("t", "player_one", "678", ok, err) }.getBoolean("status"))
        val code = backend.lastOtp("0912345678")
        assertTrue(request { nw, ok, err -> nw.checkOTPInResetPass("t", "player_one", code, "678", ok, err) }.getBoolean("status"))
        // The same code goes to both the check and the reset, and the new password must then log
        // in.
        assertTrue(request { nw, ok, err -> nw.resetPassByMobile("t", "player_one", code, "678", "secret2", ok, err) }.getBoolean("status"))
        assertTrue(login("player_one", "secret2").getBoolean("status"))
    }

    @Test
    fun deleteAccountDirectlyOrWithATextedCode() {
        val first = token(register("player_one", "secret1"))
        // The e-mail and mobile deletes use a second account, because this call removes the first
        // one.
        assertTrue(request { nw, ok, err -> nw.deleteUser("t", first, ok, err) }.getBoolean("status"))

        val second = token(register("player_two", "secret1"))
        backend.setAccountContact("player_two", "two@mail.example", "0987654321")
        assertTrue(request { nw, ok, err -> nw.deleteUserByEmail("t", second, ok, err) }.getBoolean("status"))
        // The first call texts the code, the second deletes with it.
        request { nw, ok, err -> nw.deleteUserByMobile("t", second, "", "321", ok, err) }
        val code = backend.lastOtp("0987654321")
        assertTrue(request { nw, ok, err -> nw.deleteUserByMobile("t", second, code, "321", ok, err) }.getBoolean("status"))
    }

    @Test
    fun passportChangeAndUserInfo() {
        val token = token(register("player_one", "secret1"))
        assertTrue(request { nw, ok, err -> nw.updatePassport("t", token, "012345678", "", "one@mail.example", "", ok, err) }.getBoolean("status"))
        // This call changes the passport from 012345678 to 876543210, passing the old one and an
        // empty email; the info below keeps the email set by the first call.
        assertTrue(request { nw, ok, err -> nw.updatePassport("t", token, "876543210", "012345678", "", "", ok, err) }.getBoolean("status"))
        val info = request { nw, ok, err -> nw.getUserInfo("t", token, ok, err) }.getJSONObject("data")
        assertEquals(listOf("876543210", "one@mail.example"), listOf(info.getString("passport"), info.getString("email")))
        assertEquals("player_one", request { nw, ok, err -> nw.checkUserInfo("t", "player_one", ok, err) }.getJSONObject("data").getString("username"))
    }

    @Test
    fun deviceCheckIsSigned() {
        val answer = request { nw, ok, err -> nw.checkDevice(ok, err) }
        assertTrue(answer.toString(), answer.getBoolean("status"))
        val hit = backend.hits("/check_device.aspx")[0]
        assertEquals("86", hit.param("sdk_version"))
        // The round trip through toLong matches only a canonical decimal integer: "012" or "+5"
        // would become "12" or "5" and fail.
        assertEquals(hit.param("request_id"), hit.param("request_id")!!.toLong().toString())
    }

    @Test
    fun socialLoginsGiveASession() {
        val facebook = request { nw, ok, err -> nw.loginFacebook("t", "fb-42", "fan@mail.example", "fan", "", "", "token", ok, err) }
        assertNotNull(SplaySession.deserialize(facebook))
        // facebookName carries the fourth argument of loginFacebook.
        assertEquals("fan", backend.hits("/oauth_facebook.aspx")[0].param("facebookName"))
        val google = request { nw, ok, err -> nw.loginGoogle("t", "g-7", "g@mail.example", "Gee", "", ok, err) }
        assertNotNull(SplaySession.deserialize(google))
    }

    @Test
    fun avatarLinkFollowsTheAccountId() {
        val nw = SplayNetworkHelper.getInstance()!!
        // The path repeats growing prefixes of the id: 123, 123456, then all of 123456789; a
        // non-numeric id gives "".
        assertEquals("http://mobile.example/avatar/account/123/123456/123456789/123456789.png.200.200.cache", nw.getAvatarLink("123456789"))
        assertEquals("", nw.getAvatarLink("not-a-number"))
        val session = SplaySession.deserialize(register("player_one", "secret1"))!!
        // nw2 avoids shadowing the helper already named nw.
        assertTrue(request { nw2, ok, err -> nw2.uploadImage(session.accessToken, "aGVsbG8=", ok, err) }.getBoolean("status"))
    }
}
