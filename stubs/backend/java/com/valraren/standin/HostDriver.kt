/*
 * The U8 host's hands under Robolectric, for the start (HostGame) and the tests: it runs the main
 * looper while the backend answers, starts the game activity, runs the SDK screens that the game
 * starts as Android would, and types into the login screen.
 */
package com.valraren.standin

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.u8.sdk.GameActivity
import com.u8.sdk.U8SDK
import com.valraren.gamesdk.AuthenActivity
import com.valraren.splay.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class HostDriver(val game: GameActivity) {

    companion object {
        /** Runs the main looper, letting background threads work, until done() or the deadline. */
        fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + timeoutMs
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                check(System.currentTimeMillis() < deadline) { "no answer in time" }
                Thread.sleep(10)
            }
        }

        /** The fragment under tag anywhere below manager. */
        fun find(manager: FragmentManager, tag: String): Fragment? =
            manager.findFragmentByTag(tag) ?: manager.fragments.firstNotNullOfOrNull { find(it.childFragmentManager, tag) }

        /** Starts the game's activity (which loads the plug-in) and waits for its init result. */
        fun startGame(): HostDriver {
            val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
            idleUntil { game.results.isNotEmpty() }
            return HostDriver(game)
        }
    }

    /** The next SDK screen (not a login screen) that the game started, once it has. */
    fun nextScreenIntent(): Intent {
        var started: Intent? = null
        // The login screens, started for a result, are on this list too.
        idleUntil {
            started = shadowOf(game).nextStartedActivity
            started?.hasExtra(AuthenActivity.EXTRA_SCREEN) == true
        }
        return started!!
    }

    /** Runs the next SDK screen that the game started, as Android would. */
    fun nextScreen(): FragmentActivity = Robolectric.buildActivity(AuthenActivity::class.java, nextScreenIntent()).setup().get()

    /** The dialog that screen shows, once its fragments have run. */
    fun dialogOf(screen: FragmentActivity): DialogFragment {
        var dialog: DialogFragment? = null
        idleUntil {
            dialog = screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()
            dialog != null
        }
        return dialog!!
    }

    /** Asks the plug-in to log in and runs the login screen it starts for a result. */
    fun openLogin(): FragmentActivity {
        ShadowToast.reset()
        U8SDK.getInstance().user.loginCustom(null)
        // Robolectric lists plain starts here too, with request code -1.
        var request = shadowOf(game).nextStartedActivityForResult
        while (request.requestCode < 0) request = shadowOf(game).nextStartedActivityForResult
        return Robolectric.buildActivity(AuthenActivity::class.java, request.intent).setup().get()
    }

    /**
     * Logs in with username and password, or as a guest when username is null (closing the guest
     * account info that follows). Returns the refusal shown, or null once the game got its result.
     */
    fun login(username: String?, password: String? = null): String? {
        game.results.clear()
        val screen = openLogin()
        if (username == null) {
            screen.findViewById<Button>(R.id.btn_play_now).performClick()
        } else {
            screen.findViewById<EditText>(R.id.edt_username).setText(username)
            screen.findViewById<EditText>(R.id.edt_password).setText(password)
            screen.findViewById<Button>(R.id.btn_login).performClick()
        }
        idleUntil { screen.isFinishing || screen.findViewById<View>(R.id.tv_user_id) != null || ShadowToast.shownToastCount() > 0 }
        if (!screen.isFinishing && screen.findViewById<View>(R.id.tv_user_id) != null) {
            screen.findViewById<View>(R.id.btn_close).performClick()
        }
        if (!screen.isFinishing) return ShadowToast.getTextOfLatestToast()
        idleUntil { game.results.isNotEmpty() }
        return null
    }
}
