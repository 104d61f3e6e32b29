/*
 * Runs the third step of an account-information update, where the user types a one-time code that
 * is then sent for checking. onCreateView finds the views, copies incoming player and guardian
 * details into preferenceHelper, and starts a 180-second countdown before a new code can be
 * requested. A resend submits those stored details again, and onRegisterSuccess saves the returned
 * request_id in preferences. Confirming sends the typed code with that saved id; if the check
 * passes, the success screen replaces this one. Closing dismisses the enclosing dialog and
 * finishes the activity.
 */
package com.valraren.gamesdk.fragmentsimport

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.android.volley.Response
import com.google.android.material.textfield.TextInputEditText
import com.valraren.gamesdk.core.SplayConfig
import com.valraren.gamesdk.models.SplayUserInfo
import com.valraren.gamesdk.utils.Utils
import com.valraren.splay.R

import org.json.JSONObject

class FragmentUpdateInfoS3 : BaseFragment(), View.OnClickListener {
    var configuration: SplayConfig? = null
    /**
     * Holds the argument value for this field; processArguments also mirrors it into
     * preferenceHelper, and resendOTP reads it back from there.
     */
    private var player_username: String = ""
    private var player_datetime: String = ""
    private var player_phone_number: String = ""
    private var guardian_username: String = ""
    private var guardian_datetime: String = ""
    private var guardian_phone_number: String = ""

    private var btnClose: ImageButton? = null
    private var btn_back: ImageButton? = null
    private var btn_confirm: Button? = null
    private var title: TextView? = null
    private var title2: TextView? = null
    private var editOTP: TextInputEditText? = null
    private var btnSendSMS: Button? = null
    private var tv_sent_otp: TextView? = null
    private var tv_sent_otp_again: TextView? = null
    private var tv_text_otp: TextView? = null
    private var tvNotice: TextView? = null
    var userInfo: SplayUserInfo? = null
    var lastDigits: String? = null
    /**
     * Set by sentOTP each time the countdown starts, and cancelled in onDestroyView.
     */
    private var otpTimer: CountDownTimer? = null

    override fun initVariables() {}

    private fun initView() {

    }
    /**
     * Builds the listener for the code check. It uses optBoolean and optInt, so a response missing
     * these keys reads as false and 0 and goes to the toast branch, with an empty message if
     * "message" is absent too.
     */
    private fun onCheckOTPSuccess(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            Log.i(TAG, "response =$response")
            hideLoading()
            try {
                val status = response.optBoolean("status")
                val errorCode = response.optInt("error_code")
                if (status && errorCode == 0
                ) {
                    // Only a true status together with error code 0 counts as a passed check.
                    replaceUpdateInfoSuccess()
                } else {
                    val message = response.optString("message")
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
                    Log.i(TAG, "message = $message")
                }
            } catch (e: Exception) {
                Log.e(TAG, "onCheckOTPSuccess#Exception: " + e.message)
            }
        }
    }

    /**
     * Unlike the other listeners, this uses getBoolean and getInt, which throw if a key is
     * missing; that exception is caught and logged, and no toast is shown.
     */
    private fun onRegisterMobileSuccess(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            logger!!.info(TAG, response.toString())
            hideLoading()
            try {
                response.getBoolean("status")
                val errorCode = response.getInt("error_code")
                if (errorCode != 0
                ) {
                    val message = response.optString("message")
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Log.e(TAG, "onRegisterMobileSuccess - Exception = " + e.message)
            }
        }
    }

    /**
     * Handles the response to a resend. On success it stores request_id, which the confirm button
     * later sends with the code. On failure it only logs the message and shows nothing to the
     * user.
     */
    private fun onRegisterSuccess(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            Log.i(TAG, "response =$response")
            hideLoading()
            try {
                val status = response.optBoolean("status")
                val errorCode = response.optInt("error_code")
                val request_id = response.optInt("request_id")
                if (status && errorCode == 0
                ) {
                    preferenceHelper!!.setRequest_id(request_id)
                } else {
                    val message = response.optString("message")
                    Log.i(TAG, "message = $message")
                }
            } catch (e: Exception) {
                Log.e(TAG, "onRegisterSuccess#Exception: " + e.message)
            }
        }
    }

    /**
     * Must run after tvNotice is bound in onCreateView, because it sets the notice text. Each key
     * is copied only if present. A key that is present with a null value makes the !! throw.
     */
    private fun processArguments() {
        if (arguments != null) {
            val args = requireArguments()
            if (args.containsKey("user_name_update")) {
                player_username = args.getString("user_name_update")!!
                preferenceHelper!!.setPlayer_username(player_username)
            }
            if (args.containsKey("date_time_update")) {
                player_datetime = args.getString("date_time_update")!!
                preferenceHelper!!.setPlayer_datetime(player_datetime)
            }
            if (args.containsKey("phone_number_update")) {
                player_phone_number = args.getString("phone_number_update")!!
                preferenceHelper!!.setPlayer_phone_number(player_phone_number)
            }
            if (args.containsKey("guardian_user_name")) {
                guardian_username = args.getString("guardian_user_name")!!
                preferenceHelper!!.setGuardian_username(guardian_username)
            }
            if (args.containsKey("guardian_date_time")) {
                guardian_datetime = args.getString("guardian_date_time")!!
                preferenceHelper!!.setGuardian_datetime(guardian_datetime)
            }

            if (args.containsKey("guardian_phone_number")) {
                guardian_phone_number =
                    args.getString("guardian_phone_number")!!
                preferenceHelper!!.setGuardian_phone_number(guardian_phone_number)
            }
            // The notice shows the player's stored phone when it is non-empty and otherwise the
            // guardian's phone. Both are read from preferences, so a value saved earlier can
            // appear even if no argument carried it this time.
            if (!TextUtils.isEmpty(preferenceHelper!!.getPlayer_phone_number())) tvNotice!!.text =
                getString(
                    R.string.confirm_otp_2,
                    preferenceHelper!!.getPlayer_phone_number()
                ) else tvNotice!!.text = getString(
                R.string.confirm_otp_2,
                preferenceHelper!!.getGuardian_phone_number()
            )
        }
    }


    private fun replaceUpdateInfoSuccess() {
        Log.i(TAG, "replaceUpdateInfoSuccess")
        val fragmentUpdateInfoSuccess = FragmentUpdateInfoSuccess()
        val fragmentTransaction = requireFragmentManager().beginTransaction()
        // Putting the transaction on the back stack lets Back return from the success screen to
        // this one.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.replace(
            R.id.frag_dialog_info,
            fragmentUpdateInfoSuccess,
            "FragmentUpdateInfoSuccess"
        )
        fragmentTransaction.commit()
    }

    /**
     * Restarts the countdown before checking the network, so the resend label is hidden even when
     * the request is never sent.
     */
    private fun resendOTP() {
        sentOTP()
        if (Utils.isNetworkAvailable(
                activity
            )
        ) {
            // Sends all six stored details again. Each value is force-unwrapped, so any of them
            // missing from preferences throws here.
            nwHelper.updateInfoUser(
                TAG,
                preferenceHelper!!.getPlayer_username()!!,
                preferenceHelper!!.getPlayer_phone_number()!!,
                preferenceHelper!!.getPlayer_datetime()!!,
                preferenceHelper!!.getGuardian_username()!!,
                preferenceHelper!!.getGuardian_phone_number()!!,
                preferenceHelper!!.getGuardian_datetime()!!,
                onRegisterSuccess(),
                onError(TAG, getString(R.string.unknown_error))
            )
        } else {
            Toast.makeText(mContext, getString(R.string.network_error_message), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Hides the resend label and shows the countdown label. The resend label is GONE until
     * onFinish, so it cannot be clicked while a countdown is running.
     */
    private fun sentOTP() {
        Log.i(TAG, "sentOTP")
        tv_sent_otp!!.visibility = View.GONE
        tv_sent_otp_again!!.visibility = View.VISIBLE
        // Counts down 180000 ms with a tick every 1000 ms. For example, with 179400 ms left,
        // integer division gives 179, which is shown in italics.
        otpTimer = object : CountDownTimer(180000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val textMsg =
                    mContext.getString(R.string.txt_sent_otp_again, "<i>" + millisUntilFinished / 1000 + "</i>")
                tv_sent_otp_again!!.text = Html.fromHtml(textMsg)
            }

            override fun onFinish() {
                tv_sent_otp!!.visibility = View.VISIBLE
                tv_sent_otp_again!!.visibility = View.GONE
                val textMsg = mContext.getString(R.string.txt_sent_otp)
                tv_sent_otp!!.text = Html.fromHtml(textMsg)
            }
        }.start()
    }

    private fun setDefaultPinBackground(editText: EditText) {
        // Both pin helpers pass their drawable through setViewBackground, which leaves the view
        // unchanged if either argument is null.
        setViewBackground(editText, resources.getDrawable(R.drawable.edt_fix_bg_normal))
    }

    override fun initActions() {
        // Records this screen as update step 3 in preferences.
        preferenceHelper!!.setPosition_update_info(3)
    }

    private fun setFocusedPinBackground(editText: EditText) {
        setViewBackground(editText, resources.getDrawable(R.drawable.edt_fix_bg_focus))
    }

    /**
     * Finds this fragment under its tag in the parent's child manager; the !! throws if it was not
     * added with that tag. The parent is cast to DialogFragment without a check, then the activity
     * finishes with RESULT_OK.
     */
    fun dismissDialog() {
        Log.i(TAG, "dismissDialog")
        val fragment =
            requireParentFragment().childFragmentManager.findFragmentByTag("FragmentUpdateInfoS3")

        val parent = fragment!!.parentFragment
        if (null != parent) {
            Log.i(TAG, "test")
            (parent as DialogFragment).dismiss()
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        } else {
            Log.i(TAG, "null")
        }
    }

    fun hideSoftKeyboard(editText: EditText?) {
        if (editText == null) return
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    fun showSoftKeyboard(editText: EditText?) {
        if (editText == null) return
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }

    fun setViewBackground(view: View?, background: Drawable?) {
        if (view != null && background != null) {
            view.background = background
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_confirm_info -> {
                // Ignores taps that come within 1000 ms of the last accepted one, so a double tap
                // sends only one check request.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return
                }
                mLastClickTime = SystemClock.elapsedRealtime()
                // Accepts codes of 4 to 6 characters: "12345" passes, while "123" or "1234567"
                // shows the must_input_otp toast.
                if (editOTP!!.text.toString().length < 4 || editOTP!!.text.toString().length > 6) {
                    Toast.makeText(mContext, getString(R.string.must_input_otp), Toast.LENGTH_SHORT)
                        .show()
                } else {
                    // This id comes from the last successful onRegisterSuccess; no value is stored
                    // on this screen before that.
                    val requestId = preferenceHelper!!.getRequest_id()
                    if (Utils.isNetworkAvailable(
                            activity
                        )
                    ) {
                        nwHelper.authenOTP(
                            TAG, editOTP!!.text.toString(), requestId.toString(),
                            onCheckOTPSuccess(),
                            onError(
                                "api_register_account",
                                mContext.getString(R.string.maintain_error_message)
                            )
                        )
                    } else {
                        Toast.makeText(mContext, getString(R.string.network_error_message), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            R.id.btn_close -> {
                dismissDialog()
                // The login-success popup is shown right after the dialog is dismissed and the
                // activity is finished.
                Utils.showPopupWhenLoginSuccess(mContext)
            }
            // Pops immediately to return to the previous update step.
            R.id.btn_back -> requireFragmentManager().popBackStackImmediate()
            // Clicks reach this case only after a countdown has ended, because tv_sent_otp is
            // hidden while one runs.
            R.id.tv_sent_otp -> resendOTP()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.i(TAG, "onCreateView")
        val view =
            inflater.inflate(R.layout.fragment_update_info_s3, container, false)
        btnClose = view.findViewById(R.id.btn_close)
        btn_back = view.findViewById(R.id.btn_back)
        btn_confirm = view.findViewById(R.id.btn_confirm_info)
        title = view.findViewById(R.id.title)
        title2 = view.findViewById(R.id.title2)
        title2!!.visibility = View.GONE
        title!!.text = mContext.getString(R.string.txt_confirm_info)
        editOTP = view.findViewById(R.id.edt_otp1)
        btnSendSMS = view.findViewById(R.id.btn_send_sms)
        // When a forced update is flagged as 1, the close button is hidden, so the user can only
        // go back or confirm.
        if (preferenceHelper!!.getForce_update() == 1) btnClose!!.visibility = View.GONE
        btn_confirm!!.setOnClickListener(this)
        btn_back!!.setOnClickListener(this)
        btnClose!!.setOnClickListener(this)
        tv_text_otp = view.findViewById(R.id.tv_text_otp)
        tv_sent_otp = view.findViewById(R.id.tv_sent_otp)
        tv_sent_otp_again = view.findViewById(R.id.tv_sent_otp_again)
        tvNotice = view.findViewById(R.id.tv_confirm_notice_end)
        tv_sent_otp!!.setOnClickListener(this)
        // This order matters: processArguments needs tvNotice, and sentOTP needs both OTP labels,
        // so both calls come after every findViewById.
        processArguments()
        initView()
        sentOTP()
        // Focuses the code field before asking for the keyboard, since showSoftInput targets that
        // field.
        editOTP!!.requestFocus()
        showSoftKeyboard(editOTP)
        return view
    }

    override fun onDestroyView() {
        // The countdown writes to this view's labels; onCreateView starts it again.
        otpTimer?.cancel()
        super.onDestroyView()
    }
}
