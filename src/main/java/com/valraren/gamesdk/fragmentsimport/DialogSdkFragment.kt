/*
 * Shows no view of its own and only opens a dialog chosen by its arguments, then hides the host
 * activity's root_view. BaseFragment.onCreate calls initVariables, which reads the dialog type and
 * hands it to Utils.showDialog together with the fragment manager, and an "iap" screen view is
 * recorded. This all happens before onCreateView runs.
 */
package com.valraren.gamesdk.fragmentsimport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.valraren.gamesdk.helper.AnalyticsHelper
import com.valraren.gamesdk.utils.Utils
import com.valraren.splay.R

class DialogSdkFragment : BaseFragment() {
    private var args: Bundle? = null
    private var type_dialog: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        requireActivity().findViewById<LinearLayout>(R.id.root_view).visibility = View.GONE
        // No layout id is given to Fragment, so the inherited onCreateView returns null.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initActions() {}
    override fun initVariables() {
        processArguments()
        AnalyticsHelper.sendScreenView(
            activity,
            "iap"
        )
    }

    private fun processArguments() {
        if (arguments != null) {
            args = arguments
            // If there are no arguments or this key is absent, no dialog opens, but the screen
            // view is still sent.
            if (args!!.containsKey("type_dialog_frag")) {
                type_dialog = args!!.getString("type_dialog_frag")
                requireFragmentManager().let { Utils.showDialog(type_dialog!!, it) }
            }
        }
    }

    companion object {

        private const val TAG = "DialogSdkFragment"
    }
}
