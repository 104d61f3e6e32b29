/*
 * Hosts a step-by-step update flow as child fragments swapped into the frag_dialog_info container
 * of this dialog, starting at the first step each time its view is created. The dialog window's
 * back key decides what happens by which step is showing: steps 2 and 3 go back one entry on the
 * child back stack, the success step closes the dialog and finishes the host activity with
 * RESULT_OK, and any other step checks the stored force-update flag. When that flag is 1 the back
 * key is swallowed with a toast; otherwise the dialog closes and the activity finishes the same
 * way.
 */
package com.valraren.gamesdk.widgets

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.valraren.gamesdk.fragmentsimport.FragmentUpdateInfoS1
import com.valraren.gamesdk.fragmentsimport.FragmentUpdateInfoS2
import com.valraren.gamesdk.fragmentsimport.FragmentUpdateInfoS3
import com.valraren.gamesdk.fragmentsimport.FragmentUpdateInfoSuccess
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.splay.R

class DialogUpdateInfo : DialogFragment() {
    private var mParent: View? = null
    var txt_banner: TextView? = null
    private var frameLayout: FrameLayout? = null

    private val TAG = "DialogUpdateInfo"

    /**
     * Every dialog this fragment builds uses the DialogTheme style from the resources.
     */
    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Handle back button press using OnBackPressedCallback
        // Bound to this dialog's lifecycle, so it goes when the dialog does.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // The callback is enabled from the start, so back presses that reach the activity
                // dispatcher while it is the newest enabled callback only log here instead of
                // finishing the activity.
                override fun handleOnBackPressed() {
                    Log.i(TAG, "Back button pressed in Dialog")
                }
            }
        )
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        Log.i(TAG, "Dialog cancelled")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Only ACTION_UP of the back key acts, so one press runs the logic once; the matching
        // ACTION_DOWN and all other keys return false and keep their normal handling.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // Handle back button press
                Log.i(TAG, "Back button pressed")
                Log.i(TAG, "Back button pressed 2")
                // Get the current fragment attached to the FrameLayout
                val fragmentManager = childFragmentManager
                // Whichever child currently fills the container decides the branch below.
                val fragment = fragmentManager.findFragmentById(R.id.frag_dialog_info)

                if (fragment is FragmentUpdateInfoS2 || fragment is FragmentUpdateInfoS3) {

                    Log.i(TAG, "Back button pressed 3")
                    // Consumed so that the dialog stays open while the previous step comes back.
                    childFragmentManager.popBackStackImmediate()
                    return@setOnKeyListener true

                } else if (fragment is FragmentUpdateInfoSuccess) {
                    Log.i(TAG, "Back button pressed 3-1")
                    // Result is set before finish so the caller of the host activity receives
                    // RESULT_OK.
                    dismiss()
                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().finish()
                }else{
                    Log.i(TAG, "Back button pressed 4")
                    // Throws if the helper cannot be obtained for this activity.
                    val prefHelper =SplayPrefHelper.getInstance(requireActivity())!!
                    // A value of 1 pins the user on the current step: the toast shows and the key
                    // is consumed, so nothing closes.
                    if (prefHelper.getForce_update()==1){
                        Log.i(TAG, "Back button pressed 5")
                        Toast.makeText(context,requireActivity().getText(R.string.title_update_info_error),
                            Toast.LENGTH_SHORT)
                            .show()
                        return@setOnKeyListener true
                    }else{
                        Log.i(TAG, "Back button pressed 6")
                        dismiss()
                        requireActivity().setResult(Activity.RESULT_OK)
                        requireActivity().finish()
                    }

                }

                // Reached after the dismiss-and-finish branches; returning false lets the key
                // event continue past this listener.
                return@setOnKeyListener false
            }
            // Return false to let the system handle the event
            false
        }
        return dialog
    }

    /**
     * Each call creates a new fragment and replaces whatever is in the container; commit only
     * schedules the swap, which runs later on the main thread.
     */
    private fun replaceUpdateInfoS1() {
        Log.i(TAG, "replaceUpdateInfoS1")
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val fragment: Fragment = FragmentUpdateInfoS1()
        transaction.replace(R.id.frag_dialog_info, fragment, "FragmentUpdateInfoS1")
        transaction.commit()
    }

    private fun replaceUpdateInfoS2() {
        Log.i(TAG, "replaceUpdateInfoS2")
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val fragment: Fragment = FragmentUpdateInfoS2()
        transaction.replace(R.id.frag_dialog_info, fragment, "FragmentUpdateInfoS2")
        transaction.commit()
    }
    private fun replaceUpdateInfoS3() {
        Log.i(TAG, "replaceUpdateInfoS3")
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val fragment: Fragment = FragmentUpdateInfoS3()
        transaction.replace(R.id.frag_dialog_info, fragment, "FragmentUpdateInfoS3")
        transaction.commit()
    }

    /**
     * Public entry point for closing the dialog without finishing the activity.
     */
    fun dismissDialog() {
        Log.i("jdoe", "dismissDialog")
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mParent = inflater.inflate(R.layout.dialog_info, container, false)
        frameLayout = mParent!!.findViewById(R.id.frag_dialog_info)
        // Runs on every view creation, so a recreated view always starts again at step 1.
        replaceUpdateInfoS1()

        return mParent
    }

}
