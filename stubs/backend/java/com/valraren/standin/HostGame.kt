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
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.u8.sdk.SplaySDK
import com.u8.sdk.SplaySplashActivity
import com.u8.sdk.U8SDK
import com.u8.sdk.UserExtraData
import com.valraren.gamesdk.helper.SplayNetworkHelper
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.gamesdk.models.Tintuc
import com.valraren.splay.R
import com.valraren.standin.HostDriver.Companion.find
import com.valraren.standin.HostDriver.Companion.idleUntil
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostGame {

    private fun step(name: String, result: Any?) = println("[host] $name -> $result")

    @Test
    fun play() {
        val backend = SplayBackend.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            step("application", app.javaClass.name)
            val splash = Robolectric.buildActivity(SplaySplashActivity::class.java).setup().get()
            step("splash asks for", shadowOf(splash).lastRequestedPermission?.requestedPermissions?.toList())
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)

            val host = HostDriver.startGame()
            val game = host.game
            val user = U8SDK.getInstance().user
            step("init", "${game.results} serviceId=${SplayPrefHelper.getInstance(game).getServiceId()}")

            var registered: JSONObject? = null
            SplayNetworkHelper.getInstance()!!.registerByUsername("host", "player_one", "secret1", { registered = it }, null)
            idleUntil { registered != null }
            step("register player_one", registered!!.optBoolean("status"))

            step("login with a wrong password", host.login("player_one", "wrong-password"))
            host.login("player_one", "secret1")
            step("login", game.results)
            val popup = host.dialogOf(host.nextScreen())
            idleUntil { popup.dialog?.findViewById<ImageView>(R.id.iv_banner)?.drawable != null }
            step("login banner shown", popup.isAdded)

            val role = UserExtraData()
            role.dataType = UserExtraData.TYPE_ENTER_GAME
            role.roleID = "r-1"
            role.roleName = "Aria"
            role.serverID = "1"
            user.submitExtraData(role)
            idleUntil { backend.hits("/ads/v1/log").isNotEmpty() }
            step("role data", backend.hits("/ads/v1/log")[0].param("eventName"))

            user.callFunction(SplaySDK.FUNCTION_SDK_DIALOG, "frag_show_ingame_button")
            val panel = host.dialogOf(host.nextScreen())
            var events: ListView? = null
            idleUntil {
                events = panel.view?.findViewById(R.id.lv_tintuc)
                events?.adapter?.isEmpty == false
            }
            step("in-game panel events", (0 until events!!.adapter.count).map { (events!!.adapter.getItem(it) as Tintuc).mName })
            events!!.performItemClick(null, 0, 0)
            var title: TextView? = null
            idleUntil {
                title = find(panel.childFragmentManager, "Fragment_Detail")?.view?.findViewById(R.id.tv_title)
                title?.text?.isNotEmpty() == true
            }
            step("news item", title!!.text)

            user.callFunction(SplaySDK.FUNCTION_WEB_PAGE, "tos")
            val tos = host.nextScreen()
            step("terms page", shadowOf(tos.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
            user.callFunction(SplaySDK.FUNCTION_KOL, null)
            step("KOL dialog", host.dialogOf(host.nextScreen()).javaClass.simpleName)
            user.callFunction(SplaySDK.FUNCTION_UPDATE_INFO, null)
            step("update info dialog", host.dialogOf(host.nextScreen()).javaClass.simpleName)

            user.logout()
            step("logout", "${game.results.last()}, user id now '${SplayPrefHelper.getInstance(game).getUserId()}'")
            host.login(null)
            step("guest login", game.results)

            user.exit()
            step("exit", if (game.isFinishing) "game finished" else "game still running")
        } finally {
            backend.close()
        }
    }
}
