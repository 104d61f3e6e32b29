/*
 * Collects name, birthday and phone in one form that S2 reuses by overriding step, titleRes and
 * onFormValid. Confirm debounces, parses and validates the input, then onFormValid either forwards
 * the player's fields to S2 in a bundle or calls sendUpdate. Each step replaces the last one in
 * frag_dialog_info and is pushed on the back stack. A successful send stores request_id before S3
 * opens with all six fields.
 */
package com.valraren.gamesdk.fragmentsimport

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.android.volley.Response
import com.valraren.gamesdk.helper.AnalyticsHelper
import com.valraren.gamesdk.utils.Utils
import com.valraren.splay.R
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Step 1 of the update-info flow: the player's name, birthday and mobile. A player under 18 goes
 * on to the guardian's step (FragmentUpdateInfoS2); any other player's info is sent at once and
 * the OTP step (FragmentUpdateInfoS3) follows.
 */
open class FragmentUpdateInfoS1 : BaseFragment(), View.OnClickListener {
    protected lateinit var edtName: EditText
    protected lateinit var edtBirthday: EditText
    protected lateinit var edtPhone: EditText

    /**
     * S2 overrides these two values; onCreateView reads them to pick the title and to hide the
     * back button on step 1.
     */
    protected open val step = 1
    protected open val titleRes = R.string.title_update_info_player

    companion object {
        private const val DATE_FORMAT = "dd/MM/yyyy"
        /**
         * A leading 0 followed by 9 or 10 digits, so 10 or 11 digits in all. A + prefix, spaces or
         * dashes fail.
         */
        private val PHONE = Regex("^0\\d{9,10}$")
    }

    override fun initVariables() {
        AnalyticsHelper.sendScreenView(mContext as Activity, TAG)
    }

    override fun initActions() {
        preferenceHelper!!.setPosition_update_info(step)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_update_info_form, container, false)
        view.findViewById<TextView>(R.id.title).text = getString(titleRes)
        edtName = view.findViewById(R.id.edt_full_name)
        edtBirthday = view.findViewById(R.id.edt_birthday)
        edtPhone = view.findViewById(R.id.edt_phone)
        val btnBack = view.findViewById<View>(R.id.btn_back)
        val btnClose = view.findViewById<View>(R.id.btn_close)
        if (step == 1) btnBack.visibility = View.GONE
        // As on the OTP step, a forced update has no close button.
        if (preferenceHelper!!.getForce_update() == 1) btnClose.visibility = View.GONE
        btnBack.setOnClickListener(this)
        btnClose.setOnClickListener(this)
        view.findViewById<View>(R.id.btn_confirm_info).setOnClickListener(this)
        return view
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_confirm_info -> {
                // Taps within 1000 ms of the last accepted one are ignored; for example, a second
                // tap 400 ms later does nothing, so one form is not sent twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return
                mLastClickTime = SystemClock.elapsedRealtime()
                val birthday = parseBirthday(edtBirthday.text.toString().trim())
                if (validate(birthday)) {
                    onFormValid(edtName.text.toString().trim(), edtBirthday.text.toString().trim(), edtPhone.text.toString().trim(), birthday!!)
                }
            }
            // Close skips the rest of the flow: the dialog is dismissed, the activity finishes
            // with RESULT_OK, and the login-success popup is shown.
            R.id.btn_close -> {
                (requireParentFragment() as DialogFragment).dismiss()
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
                Utils.showPopupWhenLoginSuccess(mContext)
            }
            // Pops S2 or S3 back to the previous step, which goTo pushed on the back stack.
            R.id.btn_back -> requireFragmentManager().popBackStackImmediate()
        }
    }

    /** A past date written as dd/MM/yyyy, or null. */
    private fun parseBirthday(text: String): Date? {
        val format = SimpleDateFormat(DATE_FORMAT, Locale.US)
        // Non-lenient parsing rejects impossible values, such as day 31 in February or month 13,
        // instead of rolling them over. Locale.US keeps the digits readable whatever the device
        // locale.
        format.isLenient = false
        return try {
            // A parsed date must fall before now, so a future birthday gives null just like
            // unparsable text.
            format.parse(text)?.takeIf { it.before(Date()) }
        } catch (e: ParseException) {
            null
        }
    }

    private fun validate(birthday: Date?): Boolean {
        // All three errors are assigned before the result is computed. Every bad field therefore
        // shows its message at once, and a valid field clears an old one.
        edtName.error = if (edtName.text.isBlank()) getString(R.string.field_required) else null
        edtBirthday.error = if (birthday == null) getString(R.string.invalid_birthday) else null
        edtPhone.error = if (!PHONE.matches(edtPhone.text.toString().trim())) getString(R.string.invalid_phone) else null
        return edtName.error == null && edtBirthday.error == null && edtPhone.error == null
    }

    protected open fun onFormValid(name: String, birthday: String, phone: String, date: Date) {
        // Below 18 the player's text goes on to S2 under the keys S2 reads back. At 18 or more,
        // the guardian fields are sent empty.
        if (ageOn(date) < 18) {
            val args = Bundle()
            args.putString("user_name_update", name)
            args.putString("date_time_update", birthday)
            args.putString("phone_number_update", phone)
            goTo(FragmentUpdateInfoS2(), "FragmentUpdateInfoS2", args)
        } else {
            sendUpdate(name, phone, birthday, "", "", "")
        }
    }

    private fun ageOn(birthday: Date): Int {
        val born = Calendar.getInstance().apply { time = birthday }
        val now = Calendar.getInstance()
        var age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
        // Counts the years apart, less one if this year's day of the birthday has not come yet:
        // born on day 200, with today on day 150 and 18 years apart, gives 17.
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--
        return age
    }

    /** Sends the info; the server texts an OTP and answers with the request_id that S3 confirms. */
    protected fun sendUpdate(name: String, phone: String, birthday: String, guardianName: String, guardianPhone: String, guardianBirthday: String) {
        showLoading(null, false)
        nwHelper.updateInfoUser(
            TAG, name, phone, birthday, guardianName, guardianPhone, guardianBirthday,
            Response.Listener<JSONObject> { response ->
                hideLoading()
                // Success needs both status true and error_code 0. Anything else shows the
                // server's message, and network failures go to onError with the unknown-error
                // text.
                if (response.optBoolean("status") && response.optInt("error_code") == 0) {
                    preferenceHelper!!.setRequest_id(response.optInt("request_id"))
                    val args = Bundle()
                    args.putString("user_name_update", name)
                    args.putString("date_time_update", birthday)
                    args.putString("phone_number_update", phone)
                    args.putString("guardian_user_name", guardianName)
                    args.putString("guardian_date_time", guardianBirthday)
                    args.putString("guardian_phone_number", guardianPhone)
                    goTo(FragmentUpdateInfoS3(), "FragmentUpdateInfoS3", args)
                } else {
                    Toast.makeText(mContext, response.optString("message"), Toast.LENGTH_SHORT).show()
                }
            },
            onError(TAG, getString(R.string.unknown_error))
        )
    }

    /** The next step replaces this one in the dialog; back returns here. */
    private fun goTo(fragment: Fragment, tag: String, args: Bundle) {
        fragment.arguments = args
        requireFragmentManager().beginTransaction()
            .replace(R.id.frag_dialog_info, fragment, tag)
            .addToBackStack(null)
            .commit()
    }
}
