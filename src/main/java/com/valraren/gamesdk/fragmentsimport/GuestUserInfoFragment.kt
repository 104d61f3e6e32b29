/*
 * Displays guest account details, with the user name and user id read from fragment arguments and
 * mobile and email always shown as "not set". onCreateView reads the arguments before filling the
 * text views. The finish button, debounced to one accepted tap per second, swaps the host
 * activity's container for RegisterGuestAccountFragment. The close button finishes the activity
 * with RESULT_OK. initActions sets the screen title.
 */
package com.valraren.gamesdk.fragmentsimport

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.valraren.gamesdk.helper.AnalyticsHelper
import com.valraren.splay.R

class GuestUserInfoFragment : BaseFragment(), View.OnClickListener {

    private lateinit var btnClose: ImageButton
    private lateinit var btnFinish: Button
    /**
     * Stays null unless the matching argument key is present; a null text shows as empty.
     */
    private var userid: String? = null
    private var username: String? = null
    private lateinit var args: Bundle
    private lateinit var tvUserId: TextView
    private lateinit var tvUsername: TextView
    private lateinit var tvEmail: TextView

    private lateinit var tvMobile: TextView

    override fun initActions() {
        setTitle(getString(R.string.lbl_account_info))
    }

    /**
     * Each key is checked on its own, so a missing key leaves only that field null.
     */
    private fun processArguments() {
        if (arguments != null) {
            // arguments was checked non-null just above, so requireArguments does not throw here.
            args = requireArguments()
            if (args.containsKey("com.valraren.gamesdk.user_name")) {
                username = args.getString("com.valraren.gamesdk.user_name")
            }
            if (args.containsKey("com.valraren.gamesdk.user_id")) {
                userid = args.getString("com.valraren.gamesdk.user_id")
            }
        }
    }

    override fun initVariables() {
        AnalyticsHelper.sendScreenView(mContext as Activity, "guest_account_info")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The view is stored in the inherited mParent field and returned at the end.
        mParent = inflater.inflate(R.layout.fragment_guest_login_info, container, false)
        // Must run before the text assignments below, which read username and userid.
        processArguments()
        tvUserId = mParent!!.findViewById(R.id.tv_user_id)
        tvUsername = mParent!!.findViewById(R.id.tv_username)
        tvMobile = mParent!!.findViewById(R.id.tv_mobile)
        tvEmail = mParent!!.findViewById(R.id.tv_email)
        tvUserId.text = userid
        tvUsername.text = username
        // Mobile and email are not read from the arguments and always show the placeholder.
        tvMobile.text = getText(R.string.field_not_set)
        tvEmail.text = getText(R.string.field_not_set)
        btnFinish = mParent!!.findViewById(R.id.btn_finish)
        btnClose = mParent!!.findViewById(R.id.btn_close)
        btnFinish.setOnClickListener(this)
        btnClose.setOnClickListener(this)

        return mParent
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_finish -> {
                // Same debounce: a tap within 1000 ms of the last accepted one is ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return
                }
                mLastClickTime = SystemClock.elapsedRealtime()


                val fragmentManager = activity!!.supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                // Replaces content in the activity's container, not a child manager. No back stack
                // entry is added, so Back does not return here, and commit runs asynchronously.
                transaction.replace(
                    R.id.container,
                    RegisterGuestAccountFragment()
                ).commit()
            }
            R.id.btn_close -> {
                // activity!! throws if the fragment is no longer attached.
                activity!!.setResult(Activity.RESULT_OK)
                activity!!.finish()
            }
        }
    }
}
