/*
 * The start of the program here: the stand-in of a game in its U8 host, run in Robolectric against
 * the backend stand-in. It starts the application and the splash, then the host's game activity,
 * which loads SplayUser as U8 loads a plug-in, and plays the game's part: init, login through the
 * login screen (a user name and password it registered, then once as a guest), role data, the
 * in-game panel and a news item, the other SDK screens through callFunction, logout and exit. It
 * prints what each step returned. Run: mvn -q test -Dtest=HostGame -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.valraren.standin

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentActivity
import com.u8.sdk.GameActivity
import com.u8.sdk.SplaySDK
import com.u8.sdk.SplaySplashActivity
import com.u8.sdk.U8SDK
import com.u8.sdk.UserExtraData
import com.valraren.gamesdk.AuthenActivity
import com.valraren.gamesdk.helper.SplayNetworkHelper
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.splay.R
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HostGame {
    private lateinit var game: GameActivity

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < deadline) { "no answer in time" }
            Thread.sleep(10)
        }
    }

    private fun step(name: String, result: Any?) = println("[host] $name -> $result")

    /** Runs the SDK screen the game started last, as Android would. */
    private fun nextScreen(): FragmentActivity {
        var started: android.content.Intent? = null
        // The login screens, started for a result, are on this list too.
        idleUntil {
            started = shadowOf(game).nextStartedActivity
            started?.hasExtra(AuthenActivity.EXTRA_SCREEN) == true
        }
        return Robolectric.buildActivity(AuthenActivity::class.java, started).setup().get()
    }

    /** The dialog the screen shows, once its fragments have run. */
    private fun dialogOf(screen: FragmentActivity): DialogFragment {
        var dialog: DialogFragment? = null
        idleUntil {
            dialog = screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()
            dialog != null
        }
        return dialog!!
    }

    /** The fragment under tag anywhere below manager. */
    private fun find(manager: FragmentManager, tag: String): Fragment? =
        manager.findFragmentByTag(tag) ?: manager.fragments.firstNotNullOfOrNull { find(it.childFragmentManager, tag) }

    private fun login(username: String?, password: String?) {
        game.results.clear()
        ShadowToast.reset()
        U8SDK.getInstance().user.loginCustom(null)
        val request = shadowOf(game).nextStartedActivityForResult.intent
        val loginScreen = Robolectric.buildActivity(AuthenActivity::class.java, request).setup().get()
        if (username == null) {
            loginScreen.findViewById<Button>(R.id.btn_play_now).performClick()
        } else {
            loginScreen.findViewById<EditText>(R.id.edt_username).setText(username)
            loginScreen.findViewById<EditText>(R.id.edt_password).setText(password)
            loginScreen.findViewById<Button>(R.id.btn_login).performClick()
        }
        idleUntil { loginScreen.isFinishing || loginScreen.findViewById<TextView>(R.id.tv_user_id) != null || ShadowToast.shownToastCount() > 0 }
        if (!loginScreen.isFinishing && loginScreen.findViewById<TextView>(R.id.tv_user_id) != null) {
            step("guest account info", "user id " + loginScreen.findViewById<TextView>(R.id.tv_user_id).text)
            loginScreen.findViewById<android.view.View>(R.id.btn_close).performClick()
        }
        if (!loginScreen.isFinishing) {
            step("login refused", ShadowToast.getTextOfLatestToast())
            return
        }
        shadowOf(game).receiveResult(request, shadowOf(loginScreen).resultCode, shadowOf(loginScreen).resultIntent)
        idleUntil { game.results.isNotEmpty() }
        step("login", game.results)
    }

    @Test
    fun play() {
        val backend = SplayBackend.start()
        try {
            step("application", RuntimeEnvironment.getApplication().javaClass.name)
            val splash = Robolectric.buildActivity(SplaySplashActivity::class.java).setup().get()
            step("splash asks for", shadowOf(splash).lastRequestedPermission?.requestedPermissions?.toList())
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)

            game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
            idleUntil { game.results.isNotEmpty() }
            step("init", "${game.results} serviceId=${SplayPrefHelper.getInstance(game).getServiceId()}")

            var registered: JSONObject? = null
            SplayNetworkHelper.getInstance()!!.registerByUsername("host", "player_one", "secret1", { registered = it }, null)
            idleUntil { registered != null }
            step("register player_one", registered!!.optBoolean("status"))

            login("player_one", "wrong-password")
            login("player_one", "secret1")
            val popup = dialogOf(nextScreen())
            idleUntil { popup.dialog?.findViewById<android.widget.ImageView>(R.id.iv_banner)?.drawable != null || !popup.isAdded }
            step("login banner shown", popup.isAdded)

            val role = UserExtraData()
            role.dataType = UserExtraData.TYPE_ENTER_GAME
            role.roleID = "r-1"
            role.roleName = "Aria"
            role.serverID = "1"
            U8SDK.getInstance().user.submitExtraData(role)
            idleUntil { backend.hits("/ads/v1/log").isNotEmpty() }
            step("role data", backend.hits("/ads/v1/log")[0].param("eventName"))

            U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_SDK_DIALOG, "frag_show_ingame_button")
            val panel = dialogOf(nextScreen())
            var news: ListView? = null
            idleUntil {
                news = panel.view?.findViewById(R.id.lv_tintuc)
                news != null && news!!.adapter != null && news!!.adapter.count > 0
            }
            step("in-game panel events", (0 until news!!.adapter.count).map { (news!!.adapter.getItem(it) as com.valraren.gamesdk.models.Tintuc).mName })
            news!!.performItemClick(null, 0, 0)
            var title: TextView? = null
            idleUntil {
                title = find(panel.childFragmentManager, "Fragment_Detail")?.view?.findViewById(R.id.tv_title)
                title != null && title!!.text.isNotEmpty()
            }
            step("news item", title!!.text)

            U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_WEB_PAGE, "tos")
            val tos = nextScreen()
            step("terms page", tos.findViewById<TextView>(R.id.title).text.toString() + " " + shadowOf(tos.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl)
            U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_KOL, null)
            step("KOL dialog", dialogOf(nextScreen()).javaClass.simpleName)
            U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_UPDATE_INFO, null)
            step("update info dialog", dialogOf(nextScreen()).javaClass.simpleName)

            U8SDK.getInstance().user.logout()
            step("logout", game.results.last() + ", user id now '" + SplayPrefHelper.getInstance(game).getUserId() + "'")
            login(null, null)
            step("guest user", SplayPrefHelper.getInstance(game).getUserName())

            U8SDK.getInstance().user.exit()
            step("exit", if (game.isFinishing) "game finished" else "game still running")
        } finally {
            backend.close()
        }
    }
}
