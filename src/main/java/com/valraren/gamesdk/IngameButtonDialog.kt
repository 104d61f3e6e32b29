/*
 * Shows a transparent dialog whose content depends on the type string passed to newInstance and
 * read back in onCreateView. For the in-game button type it asks SplayNetworkHelper for the app
 * config. When the answer arrives, onSuccessConfigApp either puts a ButtonImageFragment into the
 * container or hides the container and opens a stored review URL. The two image types instead put
 * a FragmentShowImage into the container at once, passing it a type string. Whatever the type,
 * dismissing the dialog finishes the host activity with RESULT_OK, so that activity closes
 * together with the dialog.
 */
package com.valraren.gamesdk

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.android.volley.Response
import com.android.volley.VolleyError
import com.valraren.gamesdk.core.SplayHelper
import com.valraren.gamesdk.fragments.ButtonImageFragment
import com.valraren.gamesdk.fragments.FragmentShowImage
import com.valraren.gamesdk.helper.SplayNetworkHelper
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.gamesdk.utils.SharedPrefHelper
import com.valraren.gamesdk.utils.Utils
import com.valraren.splay.R
import org.json.JSONObject

class IngameButtonDialog : DialogFragment() {
    /**
     * Set in onAttach; the network callbacks dereference it with !!, so they assume the fragment
     * is still attached when the answer arrives.
     */
    private var mContext: Context? = null

    var preferenceHelper: SplayPrefHelper? = null
    private val logTag: String = "IngameButtonDialog"

    private var dialogType: String = ""
    private lateinit var root_view: LinearLayout
    /**
     * Assigned only in the three branches of onCreateView. onSuccessConfigApp uses it, which works
     * because requestData is called only from the in-game branch, after the assignment.
     */
    private lateinit var frameLayout: FrameLayout
    private lateinit var mNetworkHelper: SplayNetworkHelper

    companion object {

        const val TAG = "IngameButtonDialog"
        private const val KEY_VALUE_LOCAL = "KEY_VALUE_LOCAL"

        /**
         * Use this instead of the constructor: the type goes in the arguments bundle, which the
         * framework restores when it recreates the fragment, so the type survives a rebuild.
         */
        fun newInstance(dialogType: String): IngameButtonDialog {
            val bundle = Bundle()
            bundle.putString(KEY_VALUE_LOCAL, dialogType)
            return IngameButtonDialog().also { it.arguments = bundle }
        }
    }

    var txt_banner: TextView? = null

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var root = inflater.inflate(R.layout.activity_image_button, container, false)

        Log.i(logTag, "onCreateView")
        // With no argument this becomes the text "null", which matches no branch, so the first
        // inflated layout is returned with nothing put into it.
        dialogType = arguments?.getString(KEY_VALUE_LOCAL).toString()

        // A separate if, not part of the chain below, but the type strings differ, so at most one
        // branch runs. The container stays empty until the network answer arrives.
        if (TextUtils.equals(dialogType, "frag_show_ingame_button")){
            root = inflater.inflate(R.layout.activity_image_button, container, false)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            frameLayout = root.findViewById(R.id.container_button_ingame)
            root_view = root.findViewById(R.id.root_view)
            frameLayout.setClipToOutline(true)
            requestData()
        }
        if (TextUtils.equals(dialogType, "frag_show_image_login")) {
            root = inflater.inflate(R.layout.image_banner, container, false)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            frameLayout = root.findViewById(R.id.container_button_ingame)
            root_view = root.findViewById(R.id.root_view)
            frameLayout.setClipToOutline(true)
            // Alpha runs from 0 to 255, so 80 leaves the container background about a third
            // opaque.
            frameLayout.background.alpha = 80
            // Padding goes on the left and right when the orientation helper returns 1, and on the
            // top and bottom for any other value.
            if (Utils.getScreenOrientation(requireActivity())==1){
                frameLayout.setPadding(10,0,10,0)
            }else{
                frameLayout.setPadding(0,10,0,10)
            }
            replaceFragmentShowImage("popup")

        }else if (TextUtils.equals(dialogType, "frag_show_image_call")) {
            root = inflater.inflate(R.layout.image_banner, container, false)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            frameLayout = root.findViewById(R.id.container_button_ingame)
            root_view = root.findViewById(R.id.root_view)
            frameLayout.setClipToOutline(true)
            frameLayout.background.alpha = 80
            if (Utils.getScreenOrientation(requireActivity())==1){
                frameLayout.setPadding(10,0,10,0)
            }else{
                frameLayout.setPadding(0,10,0,10)
            }
            replaceFragmentShowImage("trigger-banner")

        }


        return root
    }

    private fun onSuccessConfigApp(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            Log.i(logTag, "requestConfigApp = $response")
            try {
                // The boolean from parseJsonGetConfig picks the branch. A null response makes the
                // !! throw, and the outer catch only logs it.
                val hasConfigApp = SplayHelper.parseJsonGetConfig(mContext!!, response!!)
                if (hasConfigApp) {
                    frameLayout.visibility = View.VISIBLE
                    replaceFragmentButtonImage()
                } else {
                    frameLayout.visibility = View.GONE
                    try {
                        // If the read yields an empty string, no intent is started and the
                        // container simply stays hidden.
                        val sdkReviewUrl = SharedPrefHelper.readString(
                            mContext, "sdkReviewUrl", "https://www.google.com/")
                        if (!TextUtils.isEmpty(sdkReviewUrl)) {
                            Log.i(logTag, "sdk_review = $sdkReviewUrl")
                            mContext!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(sdkReviewUrl)))
                        } else {
                            Log.i(logTag, "App is status review")
                        }
                    } catch (e: Exception) {
                        // If starting the activity throws, for example when no app can handle the
                        // URL, the dialog is dismissed, and through onDismiss the host activity
                        // finishes too.
                        this@IngameButtonDialog.dismiss()
                        Log.i(logTag, "onSuccessConfigApp - Exception " + e.message)
                    }
                }
            } catch (e: Exception) {
                Log.e(logTag, "onSuccessConfigApp - Exception")
            }
        }
    }

    private fun onFailedConfigApp(): Response.ErrorListener {
        return Response.ErrorListener { error ->
            try {
                // If the error has no cause, the !! throws before the second line runs, and only
                // the generic message from the catch is logged.
                Log.e(logTag, "error = " + error.cause!!.message)
                Log.e(logTag, "error = " + error.message)
            } catch (e: java.lang.Exception) {
                Log.e(logTag, "onFailedConfigApp - Exception")
            }
        }
    }

    /**
     * The answer that calls this may arrive after the state was saved; the fragment is still shown
     * when the dialog comes back.
     */
    private fun replaceFragmentButtonImage() {
        try {
            childFragmentManager.beginTransaction().also { fragmentTransaction ->
                val buttonImageFragment = ButtonImageFragment()
                // replace removes whatever the container holds, so a repeated answer leaves one
                // ButtonImageFragment rather than stacking them.
                fragmentTransaction.replace(
                    R.id.container_button_ingame, buttonImageFragment,
                    "ButtonImageFragment"
                )
                fragmentTransaction.commitAllowingStateLoss()
            }
        } catch (e: java.lang.Exception) {
            Log.e(logTag, "replaceFragmentButtonImage - Exception" + e.message)
        }

    }


    private fun replaceFragmentShowImage(type : String) {
        try {
            childFragmentManager.beginTransaction().also { fragmentTransaction ->
                val arg = Bundle()
                // Callers pass "popup" for the login type and "trigger-banner" for the call type.
                arg.putString("type", type)
                val showImageFragment = FragmentShowImage()
                showImageFragment.arguments = arg
                fragmentTransaction.replace(
                    R.id.container_button_ingame, showImageFragment,
                    "FragmentShowImage"
                )
                fragmentTransaction.commitAllowingStateLoss()
            }
        } catch (e: java.lang.Exception) {
            Log.e(logTag, "replaceFragmentShowImage - Exception" + e.message)
        }

    }

    private fun requestData() {
        preferenceHelper = SplayPrefHelper.getInstance(mContext)
        // The instance is forced non-null, so a missing singleton throws here, inside
        // onCreateView.
        mNetworkHelper = SplayNetworkHelper.getInstance()!!
        // The request is asynchronous: Volley delivers the callbacks on the main thread after
        // onCreateView has returned the root view.
        mNetworkHelper.requestConfigApp(preferenceHelper!!.getServiceId(), onSuccessConfigApp(), onFailedConfigApp())
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including the one after a failed URL launch, so the host
        // activity closes with RESULT_OK each time.
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

}
