/*
 * Validates a new user name, a password and the terms box, then binds them to the stored user id.
 * On success the response's session replaces the stored one and the activity finishes; a refusal
 * only shows the server's message.
 */
package com.valraren.gamesdk.fragmentsimport

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast
import com.android.volley.Response
import com.google.android.material.textfield.TextInputLayout
import com.valraren.gamesdk.helper.AnalyticsHelper
import com.valraren.gamesdk.models.SplaySession
import com.valraren.gamesdk.validator.validateimport.AppCompatNotEqualValidate
import com.valraren.gamesdk.validator.validateimport.CheckBoxValidate
import com.valraren.gamesdk.validator.validatorimport.RegExpValidator
import com.valraren.splay.R
import org.json.JSONObject

/**
 * Turns the guest account into a named one: a user name, a password that differs from it, and the
 * terms accepted. On success the account's new session is stored and the screen ends with RESULT_OK.
 */
class RegisterGuestAccountFragment : BaseFragment() {
    private lateinit var tilUsername: TextInputLayout
    private lateinit var tilPassword: TextInputLayout
    private lateinit var cbTerms: CheckBox

    companion object {
        /**
         * Lower-case letters, digits and underscores, 6 to 30 of them: "player_01" passes,
         * "Player1" fails on the capital and "abc" fails on length.
         */
        private const val USERNAME_PATTERN = "^[a-z0-9_]{6,30}$"
    }

    override fun initVariables() {
        AnalyticsHelper.sendScreenView(mContext as Activity, "register_guest_account")
    }

    override fun initActions() {
        setTitle(getString(R.string.btn_register_guest))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mParent = inflater.inflate(R.layout.fragment_register_guest, container, false)
        tilUsername = mParent!!.findViewById(R.id.til_username)
        tilPassword = mParent!!.findViewById(R.id.til_password)
        cbTerms = mParent!!.findViewById(R.id.cb_terms)
        mParent!!.findViewById<Button>(R.id.btn_register).setOnClickListener { register() }
        mParent!!.findViewById<View>(R.id.btn_close).setOnClickListener {
            // Closing without binding also ends with RESULT_OK, so the guest session stays as
            // stored.
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
        return mParent
    }

    private fun register() {
        // Only the user name is trimmed; the password is sent as typed.
        val username = tilUsername.editText!!.text.toString().trim()
        val usernameValidator = RegExpValidator(mContext)
        usernameValidator.setPattern(USERNAME_PATTERN)
        val usernameOk = usernameValidator.isValid(username)
        tilUsername.error = if (usernameOk) null else usernameValidator.message
        // The password's error from an earlier tap is cleared before the not-equal check runs.
        tilPassword.error = null
        val passwordOk = AppCompatNotEqualValidate(tilUsername.editText!!, tilPassword).isValid()
        val termsOk = CheckBoxValidate(cbTerms).isValid()
        // Each check is stored in its own value first, so all three run and mark their fields even
        // when an earlier one fails; a single && chain would stop at the first failure.
        if (!usernameOk || !passwordOk || !termsOk) return
        showLoading(null, false)
        // The account to bind is the user id held in the preferences.
        nwHelper.bindAccount(
            TAG, preferenceHelper!!.getUserId(), username, tilPassword.editText!!.text.toString(), "",
            onBindSuccess(), onError("api_bind_account", getString(R.string.network_error_message))
        )
    }

    private fun onBindSuccess(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            hideLoading()
            // Both status true and error_code 0 are required before a session is built, and a null
            // from deserialize also falls to the toast.
            val session = if (response.optBoolean("status") && response.optInt("error_code") == 0) SplaySession.deserialize(response) else null
            if (session != null) {
                // The bound account's session replaces the guest's, as the login screen stores it.
                preferenceHelper!!.setSession(session)
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            } else {
                Toast.makeText(mContext, response.optString("message"), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
