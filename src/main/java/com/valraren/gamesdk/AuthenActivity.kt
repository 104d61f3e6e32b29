/*
 * Runs every SDK screen in one activity that sits above the game's own. SplaySDK starts it through
 * screenIntent for a named screen, or with the login methods for login. It learns of a finished
 * login through loginListener and the loggedIn flag that finish checks.
 */
package com.valraren.gamesdk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.valraren.gamesdk.fragmentsimport.DialogSdkFragment
import com.valraren.gamesdk.fragmentsimport.DialogUpdateInfoFragment
import com.valraren.gamesdk.fragmentsimport.DialogWebviewKOLFragment
import com.valraren.gamesdk.fragmentsimport.GuestUserInfoFragment
import com.valraren.gamesdk.fragmentsimport.LoginFragment
import com.valraren.gamesdk.fragmentsimport.MissingInfoAccountFragment
import com.valraren.gamesdk.fragmentsimport.WebFragment
import com.valraren.gamesdk.utils.LocaleManager
import com.valraren.splay.R

/**
 * Hosts the SDK's screens over the game. Started with the login methods it shows the login
 * screen; started with EXTRA_SCREEN it shows that screen, with the intent's extras as the
 * fragment's arguments. It finishes once its last screen is gone. A login screen that stored a
 * session tells loginListener when it ends, whichever login screen it is (a language switch
 * restarts it).
 */
class AuthenActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_LOGIN_METHODS = "com.valraren.gamesdk.login.methods"
        const val EXTRA_SCREEN = "com.valraren.gamesdk.screen"
        const val SCREEN_DIALOG_SDK = "DialogSdkFragment"
        const val SCREEN_UPDATE_INFO = "DialogUpdateInfoFragment"
        const val SCREEN_KOL = "DialogWebviewKOLFragment"
        const val SCREEN_GUEST_INFO = "GuestUserInfoFragment"
        const val SCREEN_MISSING_INFO = "MissingInfoAccountFragment"
        const val SCREEN_WEB = "WebFragment"

        /**
         * Every screen other than login is opened through this intent; a screen name that onCreate
         * doesn't list falls back to the login screen.
         */
        fun screenIntent(context: Context, screen: String): Intent =
            Intent(context, AuthenActivity::class.java).putExtra(EXTRA_SCREEN, screen)

        /** Told once for each login screen that ends after storing a session (SplaySDK sets it). */
        @JvmField
        var loginListener: Runnable? = null
    }

    /** Set by the login screen once it stored a session. */
    var loggedIn = false

    /**
     * The listener runs after super.finish. loggedIn is reset first, so a second finish of the
     * same screen does not report the login twice.
     */
    override fun finish() {
        super.finish()
        if (loggedIn) {
            loggedIn = false
            loginListener?.run()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The locale is applied to the base context, so the screens' resources load in the chosen
        // language.
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authen)
        // Any back-stack change that leaves the container empty finishes the activity, for example
        // popping the web page.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.findFragmentById(R.id.container) == null) finish()
        }
        // On re-creation the fragment manager restores the fragment on screen, so adding a new one
        // here would stack a second.
        if (savedInstanceState != null) return
        val fragment: Fragment = when (intent.getStringExtra(EXTRA_SCREEN)) {
            SCREEN_DIALOG_SDK -> DialogSdkFragment()
            SCREEN_UPDATE_INFO -> DialogUpdateInfoFragment()
            SCREEN_KOL -> DialogWebviewKOLFragment()
            SCREEN_GUEST_INFO -> GuestUserInfoFragment()
            SCREEN_MISSING_INFO -> MissingInfoAccountFragment()
            SCREEN_WEB -> WebFragment()
            else -> LoginFragment()
        }
        // All extras go through, so a fragment sees EXTRA_SCREEN, the login methods or the web
        // link among its arguments.
        fragment.arguments = intent.extras
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
        // The web page's close button pops the back stack, which then finishes this screen.
        if (fragment is WebFragment) transaction.addToBackStack(SCREEN_WEB)
        transaction.commit()
    }
}
