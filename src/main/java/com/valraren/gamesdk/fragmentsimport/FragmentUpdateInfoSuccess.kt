/*
 * A confirmation screen whose confirm and close buttons end the host activity with RESULT_OK and
 * then call Utils.showPopupWhenLoginSuccess. onCreateView hides the title row and back button,
 * hides close when the stored force-update flag is 1, and clears the stored update info. Close
 * also goes through dismissDialog, which looks this fragment up by tag in the parent fragment's
 * child manager and dismisses the enclosing DialogFragment.
 */
package com.valraren.gamesdk.fragmentsimport

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.valraren.gamesdk.helper.AnalyticsHelper
import com.valraren.gamesdk.utils.Utils
import com.valraren.splay.R

class FragmentUpdateInfoSuccess : BaseFragment(), View.OnClickListener {

    private lateinit var btnClose: ImageButton
    private lateinit var btn_confirm: Button
    private lateinit var btn_back: ImageButton
    private lateinit var ll_title: LinearLayout

    override fun initActions() {
    }


    override fun initVariables() {
        // The cast requires mContext to be an Activity and throws otherwise; TAG is passed as the
        // screen name.
        AnalyticsHelper.sendScreenView(mContext as Activity, TAG)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_confirm_info -> {
                // Debounce: a tap within 1000 ms of the last accepted one is dropped. For example,
                // last accepted at 5000 ms and a tap at 5600 ms gives 600 < 1000, so it returns.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return
                }
                mLastClickTime = SystemClock.elapsedRealtime()
                // The result is set before finish so the caller receives RESULT_OK.
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
                // The popup call still runs after finish() is requested, because finish does not
                // stop this method.
                Utils.showPopupWhenLoginSuccess(mContext)
            }

            R.id.btn_close -> {
                // When a parent fragment exists, dismissDialog has already set RESULT_OK and
                // finished the activity.
                dismissDialog()
                Utils.showPopupWhenLoginSuccess(mContext)
            }

            R.id.btn_back -> requireActivity().onBackPressed()
        }
    }

    fun dismissDialog() {
        // requireParentFragment throws if this fragment is not nested. The tag lookup needs the
        // fragment to have been added as "FragmentUpdateInfoSuccess", or the !! throws.
        val fm = requireParentFragment().childFragmentManager
        val fragment: Fragment = fm.findFragmentByTag("FragmentUpdateInfoSuccess")!!
        val parentFragment = fragment.parentFragment
        // Without a parent the method only logs, and the dialog and activity stay open. A parent
        // that is not a DialogFragment makes the cast below throw.
        if (parentFragment != null) {
            Log.i(TAG, "test")
            (parentFragment as DialogFragment).dismiss()
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        } else Log.i(TAG, "null")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view =
            inflater.inflate(R.layout.fragment_update_info_success, container, false)

        btnClose = view.findViewById(R.id.btn_close)
        btn_back = view.findViewById(R.id.btn_back)
        btn_confirm = view.findViewById(R.id.btn_confirm_info)
        ll_title = view.findViewById(R.id.ll_title)
        ll_title.visibility = View.GONE
        btn_back.visibility = View.GONE
        // With force update set to 1, close is hidden, so confirm is the only exit left on screen.
        if (preferenceHelper!!.getForce_update() == 1) {
            btnClose.visibility = View.GONE
        }
        // The stored update info is cleared on every view creation, before any button is pressed.
        preferenceHelper!!.clear_update_info()

        btn_confirm.setOnClickListener(this)
        btn_back.setOnClickListener(this)
        btnClose.setOnClickListener(this)

        return view
    }
}
