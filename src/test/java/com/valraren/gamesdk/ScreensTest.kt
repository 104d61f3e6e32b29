/*
 * Drives the SDK's remaining activities through U8SDK calls and direct taps: the KOL web dialog,
 * guest registration with its validators, the missing-info screen, the terms and news web pages,
 * and the language switch on the login screen. Each test starts a game with HostDriver, logs in or
 * opens the login screen as needed, then takes the launched activity from host.nextScreen or
 * host.nextScreenIntent. After a login, the banner popup intent has to be taken off the queue
 * first, or the next screen read would be that popup. Web pages are checked through the shadow
 * WebView's last loaded URL, and backend changes only take effect after a new game start.
 */
package com.valraren.gamesdk

import android.app.Activity
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.u8.sdk.SplaySDK
import com.u8.sdk.U8SDK
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.gamesdk.utils.LocaleManager
import com.valraren.splay.R
import com.valraren.standin.HostDriver
import com.valraren.standin.HostDriver.Companion.find
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The SDK's other screens: KOL, guest registration, missing info, the terms pages, the language. */
class ScreensTest : SplayTestBase() {

    /**
     * The URL last handed to the screen's WebView, by default the one with id webview.
     */
    private fun webUrl(screen: FragmentActivity, id: Int = R.id.webview) = shadowOf(screen.findViewById<WebView>(id)).lastLoadedUrl

    @Test
    fun kolDialogLoadsThePlayersPageAndCloses() {
        val host = HostDriver.startGame()
        register("player_one", "secret1")
        host.login("player_one", "secret1")
        // FUNCTION_KOL takes no argument; it opens a dialog whose child fragment loads the KOL
        // page for the logged-in player.
        U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_KOL, null)
        val screen = host.nextScreen()
        val dialog = host.dialogOf(screen)
        var kol: View? = null
        idleUntil {
            kol = find(dialog.childFragmentManager, "FragmentWebviewKOL")?.view
            kol != null
        }
        // The player's id is read from the prefs, so the expected URL matches whatever id the
        // backend assigned at registration.
        val userId = SplayPrefHelper.getInstance(screen).getUserId()
        assertEquals("https://vn.inflinker.io/webview/inf?gameUID=1001&gameAccount=$userId",
            shadowOf(kol!!.findViewById<WebView>(R.id.webview_kol)).lastLoadedUrl)
        // The page shows the player's ids: it loads nothing over plain HTTP.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, kol!!.findViewById<WebView>(R.id.webview_kol).settings.mixedContentMode)
        // Closing ends the screen with RESULT_OK, so the game sees a normal return.
        kol!!.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun guestRegistersANameAfterEachValidatorRefusedOnce() {
        val host = HostDriver.startGame()
        // taken_name is registered first so that submitting it later hits the backend's
        // duplicate-name refusal.
        register("taken_name", "secret1")
        val screen = host.openLogin()
        screen.findViewById<Button>(R.id.btn_play_now).performClick()
        idleUntil { screen.findViewById<View>(R.id.btn_finish) != null }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        screen.findViewById<View>(R.id.btn_finish).performClick()
        // Runs pending fragment transactions now, so the registration form is attached before its
        // fields are looked up below.
        screen.supportFragmentManager.executePendingTransactions()
        val username = screen.findViewById<TextInputLayout>(R.id.til_username)
        val password = screen.findViewById<TextInputLayout>(R.id.til_password)
        val terms = screen.findViewById<CheckBox>(R.id.cb_terms)
        val register = screen.findViewById<View>(R.id.btn_register)
        // Fills all three inputs every time, so each submit tests exactly one failing rule.
        fun submit(name: String, pass: String, accept: Boolean) {
            username.editText!!.setText(name)
            password.editText!!.setText(pass)
            terms.isChecked = accept
            register.performClick()
        }
        // A two-letter name fails the pattern check before any other rule is looked at.
        submit("ab", "secret9", true)
        assertEquals(screen.getString(R.string.validator_regexp), username.error)
        // A password equal to the username is refused on the password field, and the username
        // error from the last attempt is cleared.
        submit("new_player", "new_player", true)
        assertNull(username.error)
        assertEquals(screen.getString(R.string.validator_username_different_from_pass), password.error)
        submit("new_player", "secret9", false)
        assertEquals(screen.getString(R.string.checkbox_validator), terms.error)
        // None of the three refusals reached the backend; the validators stop the form before any
        // request is sent.
        assertTrue(backend.hits("/update_profile.aspx").isEmpty())

        // Resets the toast count, so the wait below responds only to the toast from this submit.
        ShadowToast.reset()
        // This form passes the local checks, and the backend's refusal of the duplicate name is
        // shown as a toast.
        submit("taken_name", "secret9", true)
        idleUntil { ShadowToast.shownToastCount() > 0 }
        assertEquals("This user name is taken", ShadowToast.getTextOfLatestToast())
        submit("new_player", "secret9", true)
        idleUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("new_player", SplayPrefHelper.getInstance(screen).getUserName())
        // Takes the banner popup's intent off the queue, so the next intent read is the one the
        // account info call starts.
        host.nextScreenIntent() // the banner popup that follows the login
        U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_ACCOUNT_INFO, null)
        // The new account still lacks some profile data, so account info opens the missing-info
        // screen.
        assertEquals(AuthenActivity.SCREEN_MISSING_INFO, host.nextScreenIntent().getStringExtra(AuthenActivity.EXTRA_SCREEN))
        assertEquals(null, host.login("new_player", "secret9"))
    }

    @Test
    fun missingInfoScreenOnlyCloses() {
        val host = HostDriver.startGame()
        register("player_one", "secret1")
        host.login("player_one", "secret1")
        host.nextScreenIntent() // the banner popup that follows the login
        U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_ACCOUNT_INFO, null)
        val screen = host.nextScreen()
        // The missing-info screen hides the logo and divider with INVISIBLE, so they still keep
        // their space in the layout.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.logo).visibility)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.view_divider_below).visibility)
        screen.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun termsPagesUseTheBundledPagesUntilTheConfigNamesOthers() {
        // A var, because a second game start later replaces the driver so that the new backend
        // config is fetched.
        var host = HostDriver.startGame()
        U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_WEB_PAGE, "privacy")
        val privacy = host.nextScreen()
        // With no URL from the config, the bundled English asset is shown.
        assertEquals("file:///android_asset/privacy_en.html", webUrl(privacy))
        assertEquals(privacy.getString(R.string.lbl_pivacy_policy), privacy.findViewById<TextView>(R.id.title).text.toString())
        privacy.findViewById<View>(R.id.btn_close).performClick()
        idleUntil { privacy.isFinishing }

        // The new URLs reach the SDK only through a fresh init, so a new game is started and the
        // test waits until the prefs hold the terms URL.
        backend.app("splay-demo-key").tosUrlEn = "https://services.example/tos"
        backend.app("splay-demo-key").privacyUrlEn = "https://services.example/privacy"
        host = HostDriver.startGame()
        idleUntil { SplayPrefHelper.getInstance(host.game).getTos_url_en() == "https://services.example/tos" }
        U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_WEB_PAGE, "tos")
        assertEquals("https://services.example/tos", webUrl(host.nextScreen()))
        // An argument that is a URL, not a page key, opens that address as a news page with the
        // news title.
        U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_WEB_PAGE, "https://services.example/event")
        val news = host.nextScreen()
        assertEquals("https://services.example/event", webUrl(news))
        assertEquals(news.getString(R.string.lbl_news), news.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun languageButtonRestartsTheLoginScreenInTheOtherLanguage() {
        val host = HostDriver.startGame()
        val screen = host.openLogin()
        val language = screen.findViewById<Button>(R.id.btn_language)
        // The button is labelled with the language it will switch to, so it reads VI while the
        // screen is in English.
        assertEquals("VI", language.text.toString())
        // The tap stores vi as the language, finishes the screen and restarts it for a result.
        language.performClick()
        assertEquals("vi", LocaleManager.getLanguage(screen))
        assertTrue(screen.isFinishing)
        val restarted = shadowOf(screen).nextStartedActivityForResult
        // The restart uses request code 10024 and carries the login methods, so the new instance
        // offers the same choices.
        assertEquals(10024, restarted.requestCode)
        assertEquals(listOf("USERNAME", "GUEST"), restarted.intent.getStringArrayListExtra(AuthenActivity.EXTRA_LOGIN_METHODS))
        // Robolectric does not launch the queued activity, so it is built from the restart intent
        // by hand to check its locale and labels.
        val again = org.robolectric.Robolectric.buildActivity(AuthenActivity::class.java, restarted.intent).setup().get()
        assertEquals("vi", again.resources.configuration.locales[0].language)
        assertEquals("EN", again.findViewById<Button>(R.id.btn_language).text.toString())
        assertEquals(listOf("Đăng nhập", "Chơi ngay"), listOf(R.id.btn_login, R.id.btn_play_now).map { again.findViewById<Button>(it).text.toString() })
        U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_WEB_PAGE, "tos")
        // After the switch, the terms page is the bundled Vietnamese asset.
        assertEquals("file:///android_asset/tos_vi.html", webUrl(host.nextScreen()))
    }
}
