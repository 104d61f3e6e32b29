/*
 * A plain screen that inflates its layout, hides the logo and the lower divider, and finishes the
 * host activity with RESULT_OK when close is tapped. It also reports a screen view named
 * "missing_info_account".
 */
package com.valraren.gamesdk.fragmentsimport

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import com.valraren.gamesdk.helper.AnalyticsHelper
import com.valraren.splay.R

class MissingInfoAccountFragment : BaseFragment() {
    override fun initActions() {
    }

    override fun initVariables() {
        // The cast requires mContext to be an Activity.
        AnalyticsHelper.sendScreenView(mContext as Activity, "missing_info_account")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mParent = inflater.inflate(R.layout.fragment_missing_info_account, container, false)

        val btnClose = mParent!!.findViewById<ImageButton>(R.id.btn_close)
        // INVISIBLE keeps the views' space, unlike GONE, so the rest of the layout does not shift.
        mParent!!.findViewById<ImageView>(R.id.logo).visibility = View.INVISIBLE
        mParent!!.findViewById<View>(R.id.view_divider_below).visibility = View.INVISIBLE
        btnClose.setOnClickListener {
            // The result is set before finish so the caller receives RESULT_OK.
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }

        return mParent
    }

}
