/*
 * Builds the login form, the guest button and a language switch. Password login and guest login
 * share one success listener, which stores the returned session and sets AuthenActivity.loggedIn.
 * It then either swaps in the guest info screen or closes the activity.
 */
package com.valraren.gamesdk.fragmentsimport

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import com.android.volley.Response
import com.google.android.material.textfield.TextInputLayout
import com.valraren.gamesdk.AuthenActivity
import com.valraren.gamesdk.helper.AnalyticsHelper
import com.valraren.gamesdk.models.SplaySession
import com.valraren.gamesdk.utils.LocaleManager
import com.valraren.splay.R
import org.json.JSONObject

/**
 * The login screen: user name and password, and "play now" (a guest account) when the login
 * methods allow it. A guest then sees its account info; any other account ends the screen with
 * RESULT_OK. The game hears of the login when the screen ends (AuthenActivity.loginListener).
 */
class LoginFragment : BaseFragment() {
    private lateinit var tilUsername: TextInputLayout
    private lateinit var tilPassword: TextInputLayout

    companion object {
        /**
         * Matched exactly against the entries of the login-method list from the arguments.
         */
        const val METHOD_GUEST = "GUEST"
    }

    override fun initVariables() {
        loginMethod = arguments?.getStringArrayList(AuthenActivity.EXTRA_LOGIN_METHODS)
        AnalyticsHelper.sendScreenView(mContext as Activity, "login")
    }

    override fun initActions() {
        setTitle(getString(R.string.lbl_login))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mParent = inflater.inflate(R.layout.fragment_login, container, false)
        tilUsername = mParent!!.findViewById(R.id.til_username)
        tilPassword = mParent!!.findViewById(R.id.til_password)
        mParent!!.findViewById<Button>(R.id.btn_login).setOnClickListener { login() }
        val btnPlayNow = mParent!!.findViewById<Button>(R.id.btn_play_now)
        // Shown only when the argument list contains "GUEST". A null list, as from missing
        // arguments, keeps it GONE.
        btnPlayNow.visibility = if (loginMethod?.contains(METHOD_GUEST) == true) View.VISIBLE else View.GONE
        btnPlayNow.setOnClickListener {
            showLoading(null, false)
            // The guest call needs no input and shares onLoginSuccess with the password login;
            // "api_fast_login" labels its failures apart from "api_login".
            nwHelper.guestLogin(TAG, onLoginSuccess(), onError("api_fast_login", getString(R.string.network_error_message)))
        }
        // Switches between English and Vietnamese; updateViews restarts the screen in the new language.
        val other = if (LocaleManager.getLanguage(mContext) == "vi") "en" else "vi"
        val btnLanguage = mParent!!.findViewById<Button>(R.id.btn_language)
        btnLanguage.text = other.uppercase()
        btnLanguage.setOnClickListener { updateViews(other, loginMethod) }
        return mParent
    }

    private fun login() {
        val username = tilUsername.editText!!.text.toString().trim()
        // The user name is trimmed, but the password is sent as typed, so its spaces count.
        val password = tilPassword.editText!!.text.toString()
        tilUsername.error = if (TextUtils.isEmpty(username)) getString(R.string.field_required) else null
        tilPassword.error = if (TextUtils.isEmpty(password)) getString(R.string.field_required) else null
        // Both fields are checked before returning, so each empty field shows its error at the
        // same time.
        if (tilUsername.error != null || tilPassword.error != null) return
        showLoading(null, false)
        nwHelper.login(TAG, username, password, onLoginSuccess(), onError("api_login", getString(R.string.network_error_message)))
    }

    /** The server's message is shown for a refused login. */
    private fun onLoginSuccess(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            hideLoading()
            // A session is built only when status is true. A false status, or a null from
            // SplaySession.deserialize, ends in the toast branch, which falls back to
            // unknown_error when the message is empty.
            val session = if (response.optBoolean("status")) SplaySession.deserialize(response) else null
            if (session == null) {
                val message = response.optString("message")
                Toast.makeText(mContext, if (message.isEmpty()) getString(R.string.unknown_error) else message, Toast.LENGTH_SHORT).show()
                return@Listener
            }
            // The session is stored and loggedIn set before the branch, so both the guest path and
            // the finish path carry them.
            preferenceHelper!!.setSession(session)
            (requireActivity() as AuthenActivity).loggedIn = true
            // accountType 1 marks a guest. Its user name and id go to GuestUserInfoFragment, which
            // replaces the activity's container instead of finishing the activity.
            if (session.accountType == 1) {
                val args = Bundle()
                args.putString("com.valraren.gamesdk.user_name", session.userName)
                args.putString("com.valraren.gamesdk.user_id", session.userId)
                val guestInfo = GuestUserInfoFragment()
                guestInfo.arguments = args
                requireActivity().supportFragmentManager.beginTransaction().replace(R.id.container, guestInfo).commit()
            } else {
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
        }
    }
}
