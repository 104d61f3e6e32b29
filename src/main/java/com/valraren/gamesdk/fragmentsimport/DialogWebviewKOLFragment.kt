/*
 * Opens the dialog from Utils.showDialogKol as soon as BaseFragment.onCreate calls initVariables,
 * and then records an "iap" screen view. It adds no view: onCreateView hides the host activity's
 * root_view and returns Fragment's default null.
 */
package com.valraren.gamesdk.fragmentsimport

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.valraren.gamesdk.helper.AnalyticsHelper
import com.valraren.gamesdk.utils.Utils
import com.valraren.splay.R

class DialogWebviewKOLFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        requireActivity().findViewById<LinearLayout>(R.id.root_view).visibility = View.GONE
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initActions() {}
    override fun initVariables() {
        processArguments()
        AnalyticsHelper.sendScreenView(activity, "iap")
    }

    private fun processArguments() {
        Log.i(TAG, "DialogWebviewKOLFragment - processArguments")
        // No arguments are read here. mContext is already the host activity because onAttach ran
        // first.
        Utils.showDialogKol(mContext, requireFragmentManager())
    }

    companion object {

        private const val TAG = "DialogWebviewKOLFragment"
    }
}
