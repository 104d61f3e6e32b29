/*
 * Drives the Splay plug-in under Robolectric the way a U8 game does, by calling
 * U8SDK.getInstance().user and then checking three places: the messages the game activity
 * collected in its results list, what the plug-in left in SplayPrefHelper and the secured prefs,
 * and the requests the backend recorded. Most network work ends after the call has returned, so
 * each test waits with idleUntil for the effect it needs before asserting. Screens the plug-in
 * starts are only recorded as intents; HostDriver's openLogin, nextScreen and nextScreenIntent
 * take and run them in the order they were started, so each screen must be taken before the next
 * call's screen is looked for. A test typically starts the game, registers an account, logs in and
 * then exercises one entry point.
 */
package com.valraren.gamesdk

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.thinkingdata.analytics.TDAnalytics
import com.appsflyer.AppsFlyerLib
import com.google.android.material.textfield.TextInputLayout
import com.u8.sdk.SplaySDK
import com.u8.sdk.U8SDK
import com.u8.sdk.UserExtraData
import com.valraren.gamesdk.core.SplayHelper
import com.valraren.gamesdk.core.SplaySecuredPrefs
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.gamesdk.utils.SharedPrefHelper
import com.valraren.gamesdk.utils.Utils
import com.valraren.gamesdk.widgets.FloatButton
import com.valraren.splay.R
import com.valraren.standin.HostDriver
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers
import java.util.Properties

/** The U8 plug-in's jobs, as the host calls them through SplayUser. */
class SplayUserTest : SplayTestBase() {

    @Test
    fun initStoresRemoteConfigAppConfigAndTrackingData() {
        val host = HostDriver.startGame()
        assertEquals(listOf("init ok"), host.game.results)
        val pref = SplayPrefHelper.getInstance(host.game)
        assertEquals(1001L, pref.getServiceId())
        // The init result reaches the game first, but the tracking data and the website link come
        // in later answers, so the test waits until both are stored before reading them.
        idleUntil { Utils.decrypt("KEY_TRACKING_DATA", host.game).isNotEmpty() && SharedPrefHelper.readString(host.game, "websiteUrl", null) != null }
        assertEquals("https://services.example/game/1001", SharedPrefHelper.readString(host.game, "websiteUrl", null))
        assertTrue(pref.getIngameButton())
        // The tracking request named the partners of the remote config; the answer is kept encrypted.
        assertEquals("thinkingdata", (backend.hits("/spa/Button/trackinginfo")[0].params["tracking_partners"] as JSONArray).getJSONObject(0).getString("name"))
        val tracking = Utils.decrypt("KEY_TRACKING_DATA", host.game)
        // Searches every value of the secured prefs file for the tracking answer's key: a match
        // would mean the answer was stored there as plain JSON.
        assertFalse(host.game.getSharedPreferences("com.valraren.gamesdk.secured", 0).all.values.any { "tracking_partners" in it.toString() })
        // The event names are read from the decrypted answer, and the list comparison also checks
        // their order.
        assertEquals(listOf("screen_view", "install_from_GG"), SplayHelper.parseListEventFromDataServer(tracking))
        // ThinkingData runs with the app id that the tracking answer carries for it.
        assertEquals(SplayHelper.parseThinkingDataFromDataServer(tracking, "app_id"), TDAnalytics.getAppId())
    }

    @Test
    fun initFailureReachesTheHost() {
        // Without the demo key the remote config request is refused, and the backend's message
        // reaches the game after "init failed: ".
        backend.removeApp("splay-demo-key")
        val host = HostDriver.startGame()
        assertEquals(listOf("init failed: Unknown api_key"), host.game.results)
    }

    @Test
    fun loginWithNameAndPasswordReachesTheHost() {
        val host = HostDriver.startGame()
        val userId = register("player_one", "secret1").getJSONObject("data").getString("user_id")
        // A refused login returns the text of the toast it raised. login clears the results list
        // first, so the empty list at the next line shows that the refusal never reached the game.
        assertEquals("Wrong password", host.login("player_one", "secret2"))
        assertTrue(host.game.results.isEmpty())
        assertNull(host.login("player_one", "secret1"))
        assertEquals(listOf("login $userId player_one"), host.game.results)
        // Account type 0 marks an account with a user name; a guest gets 1, as
        // guestLoginShowsGuestAccountInfo checks.
        assertEquals(0, SplayPrefHelper.getInstance(host.game).getAccountType())
        // The login is followed by the banner popup.
        val popup = host.nextScreen()
        // The popup is a plain SDK screen, told which dialog to show by its type_dialog_frag
        // extra.
        assertEquals("frag_show_image_login", popup.intent.getStringExtra("type_dialog_frag"))
    }

    @Test
    fun aLoginAfterALanguageSwitchReachesTheGameOnce() {
        val host = HostDriver.startGame()
        register("player_one", "secret1")
        val first = host.openLogin()
        // Switching the language starts a fresh login screen for a result from the first one, so
        // the test runs that second screen from its intent and logs in there.
        first.findViewById<Button>(R.id.btn_language).performClick()
        val again = Robolectric.buildActivity(AuthenActivity::class.java, shadowOf(first).nextStartedActivityForResult.intent).setup().get()
        again.findViewById<EditText>(R.id.edt_username).setText("player_one")
        again.findViewById<EditText>(R.id.edt_password).setText("secret1")
        again.findViewById<Button>(R.id.btn_login).performClick()
        // "init ok" from the start is still in the list, because login(), which clears it, is not
        // used here; a second entry means the login arrived.
        idleUntil { host.game.results.size > 1 }
        // Exactly two entries: a second login message would mean both screen instances reported to
        // the game.
        assertEquals(listOf("init ok", "login ${SplayPrefHelper.getInstance(again).getUserId()} player_one"), host.game.results)
    }

    @Test
    fun loginScreenChecksItsFieldsAndLoginMethods() {
        // Only USERNAME is allowed, which hides the guest button.
        backend.app("splay-demo-key").loginMethods = mutableListOf("USERNAME")
        val host = HostDriver.startGame()
        val screen = host.openLogin()
        assertEquals(View.GONE, screen.findViewById<Button>(R.id.btn_play_now).visibility)
        screen.findViewById<Button>(R.id.btn_login).performClick()
        assertEquals(screen.getString(R.string.field_required), screen.findViewById<TextInputLayout>(R.id.til_username).error)
        assertEquals(screen.getString(R.string.field_required), screen.findViewById<TextInputLayout>(R.id.til_password).error)
        assertTrue(backend.hits("/login").isEmpty())
    }

    @Test
    fun guestLoginShowsGuestAccountInfo() {
        val host = HostDriver.startGame()
        val screen = host.openLogin()
        screen.findViewById<Button>(R.id.btn_play_now).performClick()
        // The guest account info appears on the same login screen once the fast login answer
        // arrives; the wait ends when its user id view exists.
        idleUntil { screen.findViewById<TextView>(R.id.tv_user_id) != null }
        val pref = SplayPrefHelper.getInstance(screen)
        assertEquals(pref.getUserId(), screen.findViewById<TextView>(R.id.tv_user_id).text.toString())
        assertEquals(1, pref.getAccountType())
        screen.findViewById<View>(R.id.btn_close).performClick()
        // Closing the info ends the login screen with RESULT_OK, and the login reaches the game
        // after that.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        idleUntil { host.game.results.isNotEmpty() }
        // A guest's name is "_fastlogin_" followed by its user id, so both fields of the message
        // hold the same id.
        assertEquals("login ${pref.getUserId()} _fastlogin_${pref.getUserId()}", host.game.results.last())
    }

    @Test
    fun logoutAndSwitchAccountEndTheSession() {
        val host = HostDriver.startGame()
        register("player_one", "secret1")
        host.login("player_one", "secret1")
        val userId = SplayPrefHelper.getInstance(host.game).getUserId()
        // Logout clears the stored user id and refresh token before it returns, as the immediate
        // asserts show; the request to the server goes out later, hence the wait before reading
        // its user_id.
        U8SDK.getInstance().user.logout()
        assertEquals("logout", host.game.results.last())
        assertEquals("", SplayPrefHelper.getInstance(host.game).getUserId())
        assertEquals("", SplaySecuredPrefs(host.game).getString("com.valraren.gamesdk.pref.refreshtoken", null))
        idleUntil { backend.hits("/logout").isNotEmpty() }
        assertEquals(userId, backend.hits("/logout")[0].param("user_id"))
        host.login("player_one", "secret1")
        // switchLogin ends the session the same way: the game again gets "logout" and the access
        // token is emptied.
        U8SDK.getInstance().user.switchLogin()
        assertEquals("logout", host.game.results.last())
        assertEquals("", SplayPrefHelper.getInstance(host.game).getAccessToken())
    }

    @Test
    fun anAppsFlyerKeyStartsAppsFlyerAndItsIdReachesTheRoleData() {
        // The key is written into the SDK's parameters through their private values Properties
        // before the game starts, so the plug-in reads it during init.
        ReflectionHelpers.getField<Properties>(U8SDK.getInstance().sdkParams, "values").setProperty("SPLAY_APPSFLYER_KEY", "af-dev-key")
        val host = HostDriver.startGame()
        assertEquals(listOf("init ok"), host.game.results)
        val appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(host.game)
        assertFalse(appsFlyerId.isNullOrEmpty())
        // Even an empty role record is sent to the event log, carrying the AppsFlyer id under the
        // appflyersId parameter.
        U8SDK.getInstance().user.submitExtraData(UserExtraData())
        idleUntil { backend.hits("/ads/v1/log").isNotEmpty() }
        assertEquals(appsFlyerId, backend.hits("/ads/v1/log")[0].param("appflyersId"))
    }

    @Test
    fun submitRoleDataStoresTheRoleAndLogsTheEvent() {
        val host = HostDriver.startGame()
        register("player_one", "secret1")
        host.login("player_one", "secret1")
        val role = UserExtraData()
        // TYPE_CREATE_ROLE is logged under the event name create_role.
        role.dataType = UserExtraData.TYPE_CREATE_ROLE
        role.roleID = "r-7"
        role.roleName = "Aria"
        role.serverID = "2"
        U8SDK.getInstance().user.submitExtraData(role)
        val pref = SplayPrefHelper.getInstance(host.game)
        assertEquals(listOf("r-7", "Aria", "2"), listOf(pref.getRoleID(), pref.getRoleName(), pref.getServerID()))
        idleUntil { backend.hits("/ads/v1/log").isNotEmpty() }
        val hit = backend.hits("/ads/v1/log")[0]
        assertEquals("create_role", hit.param("eventName"))
        // The event log request names the app by its API key in the Authorization header, and the
        // role fields travel inside eventValue as a JSON object.
        assertEquals("splay-demo-key", hit.headers["Authorization"])
        assertEquals(pref.getUserId(), hit.param("accountId"))
        assertEquals("Aria", (hit.params["eventValue"] as org.json.JSONObject).getString("roleName"))
    }

    /**
     * Counts the FloatButton views added to the game activity's window manager, as seen by
     * Robolectric's window manager shadow.
     */
    private fun floatButtons(host: HostDriver) =
        Shadow.extract<ShadowWindowManagerImpl>(host.game.getSystemService(WindowManager::class.java)).views.count { it is FloatButton }

    @Test
    fun withoutTheOverlayPermissionALoginAddsNoFloatButton() {
        val host = HostDriver.startGame()
        // Waiting for the in-game button flag from the remote config makes sure that a missing
        // button is due to the overlay permission alone.
        idleUntil { SplayPrefHelper.getInstance(host.game).getIngameButton() }
        register("player_one", "secret1")
        assertNull(host.login("player_one", "secret1"))
        assertEquals("login", host.game.results.last().substringBefore(' '))
        assertEquals(0, floatButtons(host))
    }

    @Test
    fun exitRemovesTheFloatButtonAndEndsTheGame() {
        // Robolectric's settings now report the overlay permission as granted, so the login adds
        // its button.
        ShadowSettings.setCanDrawOverlays(true)
        val host = HostDriver.startGame()
        idleUntil { SplayPrefHelper.getInstance(host.game).getIngameButton() }
        register("player_one", "secret1")
        host.login("player_one", "secret1")
        assertEquals(1, floatButtons(host))
        // exit removes the button from the window manager and finishes the game activity.
        U8SDK.getInstance().user.exit()
        assertEquals(0, floatButtons(host))
        assertTrue(host.game.isFinishing)
    }

    @Test
    fun callFunctionOpensTheSdkScreens() {
        val host = HostDriver.startGame()
        val user = U8SDK.getInstance().user
        // Each call starts one screen, so each is taken with nextScreen before the next call; the
        // argument reaches the intent as the dialog type or, for the web page, as the link.
        user.callFunction(SplaySDK.FUNCTION_SDK_DIALOG, "frag_show_image_call")
        assertEquals("frag_show_image_call", host.nextScreen().intent.getStringExtra("type_dialog_frag"))
        user.callFunction(SplaySDK.FUNCTION_UPDATE_INFO, null)
        assertEquals(AuthenActivity.SCREEN_UPDATE_INFO, host.nextScreen().intent.getStringExtra(AuthenActivity.EXTRA_SCREEN))
        user.callFunction(SplaySDK.FUNCTION_KOL, null)
        assertEquals(AuthenActivity.SCREEN_KOL, host.nextScreen().intent.getStringExtra(AuthenActivity.EXTRA_SCREEN))
        user.callFunction(SplaySDK.FUNCTION_WEB_PAGE, "privacy")
        assertEquals("privacy", host.nextScreen().intent.getStringExtra("link"))
    }

    @Test
    fun accountInfoDependsOnTheAccount() {
        val host = HostDriver.startGame()
        host.login(null)
        host.nextScreenIntent() // the banner popup that follows the login
        // A guest's account info shows its user id directly.
        U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_ACCOUNT_INFO, null)
        val guestInfo = host.nextScreen()
        assertEquals(SplayPrefHelper.getInstance(host.game).getUserId(), guestInfo.findViewById<TextView>(R.id.tv_user_id).text.toString())
        U8SDK.getInstance().user.logout()
        register("player_one", "secret1")
        host.login("player_one", "secret1")
        host.nextScreenIntent() // the banner popup that follows the login
        U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_ACCOUNT_INFO, null)
        // A named account registered without contact details gets the missing-info screen instead
        // of its account info.
        assertEquals(AuthenActivity.SCREEN_MISSING_INFO, host.nextScreen().intent.getStringExtra(AuthenActivity.EXTRA_SCREEN))
    }

    @Test
    fun anAccountThatMustUpdateItsInfoGetsTheUpdateDialog() {
        // With update info required and forced, the login is followed by the update-info screen
        // rather than the banner, and the forced flag is kept in the prefs.
        backend.app("splay-demo-key").requireUpdateInfo = true
        backend.app("splay-demo-key").forceUpdate = 1
        val host = HostDriver.startGame()
        register("player_one", "secret1")
        host.login("player_one", "secret1")
        assertEquals(AuthenActivity.SCREEN_UPDATE_INFO, host.nextScreen().intent.getStringExtra(AuthenActivity.EXTRA_SCREEN))
        assertEquals(1, SplayPrefHelper.getInstance(host.game).getForce_update())
    }
}
