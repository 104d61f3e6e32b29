/*
 * Provides the shared fragment setup for the SDK screens: it captures the context, builds the
 * helpers, manages one reusable loading dialog, supplies a Volley error handler and switches
 * locale. Android sets the call order. onAttach stores the host activity in mContext, then
 * onCreate builds the logger, preference and network helpers before it calls the subclass's
 * initVariables, and onActivityCreated later calls initActions. showLoading and hideLoading share
 * the dialog and dialogView fields, and onError calls hideLoading so that a failed request also
 * closes the spinner. onDetach cancels the network requests filed under TAG.
 */
package com.valraren.gamesdk.fragmentsimport

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.android.volley.Response
import com.valraren.gamesdk.AuthenActivity
import com.valraren.gamesdk.helper.AnalyticsHelper
import com.valraren.gamesdk.helper.SplayLogHelper
import com.valraren.gamesdk.helper.SplayNetworkHelper
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.gamesdk.utils.LocaleManager
import com.valraren.gamesdk.utils.Utils
import com.valraren.splay.R

import java.util.ArrayList

abstract class BaseFragment : Fragment() {
    protected var mParent: View? = null
    protected lateinit var mContext: Context
    /**
     * This is the simple name of the runtime subclass, for example "DialogSdkFragment", so log
     * lines and the cancellation in onDetach are keyed per subclass.
     */
    protected val TAG = javaClass.simpleName
    protected var logger: SplayLogHelper? = null
    protected var dialogView: View? = null
    protected var preferenceHelper: SplayPrefHelper? = null
    protected lateinit var nwHelper: SplayNetworkHelper
    protected var tvTitle: TextView? = null
    protected var dialog: ProgressDialog? = null
    protected var mLoginMethods: ArrayList<String>? = null
    protected var mLastClickTime: Long = 0

    /**
     * Both accessors lock on this fragment, so reads and writes of mLoginMethods from different
     * threads are serialized.
     */
    @get:Synchronized
    var loginMethod: ArrayList<String>?
        get() = mLoginMethods
        @Synchronized set(loginMethods) {
            mLoginMethods = loginMethods
        }

    /**
     * This acts only when mContext is an Activity. The dialog is dismissed only while that
     * activity is not finishing, but the field is cleared in both cases, so the next showLoading
     * builds a fresh dialog.
     */
    fun hideLoading() {
        if (mContext is Activity) {
            val activity = mContext as Activity
            if (!activity.isFinishing) {
                if (dialog != null) {
                    if (dialog!!.isShowing) {
                        dialog!!.dismiss()
                    }
                }
            }
            dialog = null
        }
    }

    protected abstract fun initActions()

    protected abstract fun initVariables()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // retainInstance keeps this instance across configuration changes. initActions runs here,
        // after onCreate has already run initVariables.
        retainInstance = true
        initActions()
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This must be set here because onAttach runs before onCreate, which hands mContext to
        // every helper; reading the lateinit field any earlier would throw.
        mContext =requireActivity()
    }

    //region Lifecircle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsHelper.prepareAnalytics(mContext)
        logger = SplayLogHelper(mContext)
        preferenceHelper = SplayPrefHelper.getInstance(mContext)
        // The !! throws if getInstance returns null, which makes fragment creation fail.
        nwHelper = SplayNetworkHelper.getInstance()!!
        initVariables()
    }

    override fun onDestroy() {
        // The loading dialog goes with the fragment, also when its activity is finishing.
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
        super.onDestroy()
    }

    override fun onDetach() {
        nwHelper.cancelRequests(TAG)
        super.onDetach()
    }

    /**
     * Builds a Volley error listener tied to apiTag. It closes the loading dialog, shows a toast
     * when message is non-empty, and sends a connection_error analytics event. A null apiTag is
     * sent as the text "null" through toString().
     */
    protected fun onError(apiTag: String?, message: String?): Response.ErrorListener {
        return Response.ErrorListener { error ->
            Log.i(TAG, "onError")
            hideLoading()
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
            }
            // The standardized error text is sent only when the error has both a cause and a
            // non-empty message; in every other case the event value is the literal label.
            if (error != null
                && error.cause != null
                && !TextUtils.isEmpty(error.message)
            ) {
                AnalyticsHelper.sendEvent(
                    apiTag.toString(),
                    "connection_error",
                    Utils.standardizeLog(error.message).toString()
                )
            } else {
                AnalyticsHelper.sendEvent(
                    apiTag.toString(),
                    "connection_error",
                    "connection_error"
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // tvTitle stays null when the layout has no R.id.title view, and setTitle then does
        // nothing.
        tvTitle = view.findViewById(R.id.title)
        super.onViewCreated(view, savedInstanceState)
        mContext = requireActivity()

    }

    protected fun setTitle(title: String?) {
        if (tvTitle != null) {
            // title is parsed as HTML, so any markup in it is rendered rather than shown as text,
            // and the underline flag is OR-ed onto the existing paint flags.
            tvTitle!!.setText(Html.fromHtml(title))
            tvTitle!!.paintFlags = tvTitle!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        }
    }

    fun showLoading(message: String?, cancelable: Boolean) {
        try {
            // One dialog and one inflated dialogView are reused across calls until hideLoading
            // clears dialog.
            if (dialog == null) {
                dialog = ProgressDialog(mContext)

                val inflater =
                    requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                // The layout is inflated with a null parent, so the layout params on its root are
                // not applied.
                dialogView = inflater.inflate(R.layout.progress_dialog_with_bg, null)
                dialog!!.window!!.setBackgroundDrawable(
                    ColorDrawable(Color.TRANSPARENT)
                )
            }
            if (!cancelable) {
                dialog!!.setCancelable(false)
            }
            // The content view is set after show(); dialogView supplies the message text, falling
            // back to R.string.loading for null or empty input.
            if (!(mContext as Activity).isFinishing) {
                dialog!!.show()
                val progressDialogMsg = dialogView!!.findViewById<TextView>(R.id.progress_dialog_msg)
                progressDialogMsg.text = if (TextUtils.isEmpty(message)) {
                    mContext.getString(R.string.loading)
                } else {
                    message
                }
                dialog!!.setContentView(dialogView!!)
            }
        } catch (e: Exception) {
            // Any failure here, such as a null window or a context that is not an Activity, is
            // only logged, and the dialog may then stay hidden.
            Log.e(TAG, "showLoading - Exception =" + e.message)
        }

    }
    /**
     * Applies languageCode through LocaleManager, finishes the host activity and has it start
     * AuthenActivity with loginMethods under EXTRA_LOGIN_METHODS, so that activity is built under
     * the new locale. A null languageCode is passed on as the text "null".
     */
    fun updateViews(languageCode: String?, loginMethods: ArrayList<String>?) {
        Log.e("updateViews", "updateViews")
        LocaleManager.setNewLocale(mContext, languageCode.toString())
        val activity = mContext as Activity
        activity.finish()
        Log.i(TAG, "Start activity")
        val intent = Intent(mContext, AuthenActivity::class.java)
        val bundle = Bundle()
        bundle.putStringArrayList(AuthenActivity.EXTRA_LOGIN_METHODS, loginMethods)
        intent.putExtras(bundle)
        activity.startActivityForResult(intent, 10024)
    }
}
