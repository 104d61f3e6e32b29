/*
 * Shows one news item in a dialog with a transparent window background. The constructor stores the
 * id and link in the fragment arguments, and onCreateView inflates the layout and places one child
 * fragment into its container. A link containing "http" loads WebviewFragment with that link, and
 * any other link gives Fragment_Detail the id. Both children are added through
 * childFragmentManager, so they belong to this dialog.
 */
package com.valraren.gamesdk.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valraren.gamesdk.fragments.Fragment_Detail
import com.valraren.gamesdk.fragmentsimport.WebviewFragment
import com.valraren.splay.R

class DetailTinTucDialog(
    newsId: Int = 0,
    link: String = "",
    val mContext: Context? = null
) : DialogFragment() {
    // Kept in the arguments, which the system hands back to the no-argument form when it
    // recreates the dialog (rotation, process restore).
    init {
        arguments = Bundle().apply { putInt("id", newsId); putString("link", link) }
    }
    /**
     * These are read from the arguments on each access, not from the constructor parameters, and a
     * missing link reads as the empty string.
     */
    val newsId: Int get() = requireArguments().getInt("id")
    val link: String get() = requireArguments().getString("link", "")
    private val TAG = "DetailTinTucDialog"
    private lateinit var frameLayout: FrameLayout
    var txt_banner: TextView? = null

    private fun replaceFragmentDetail(){
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val args = Bundle()
        args.putInt("id", newsId)
        transaction.replace(R.id.container_button_ingame, Fragment_Detail().apply {
            arguments = args
        }, "Fragment_Detail")
        // The detail fragment is pushed onto the child back stack, while the web view path does
        // not add one.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun replaceFragmentWebview(link:String){
        Log.i(TAG, "replaceFragmentWebview")
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val args = Bundle()
        args.putString("WEBVIEW_LINK", link)
        transaction.replace(
            R.id.container_button_ingame,
            WebviewFragment().apply {
                arguments = args
            },
            "WebviewFragment"
        )
        transaction.commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.activity_image_button, container, false)

        // Clears the window background so only the inflated layout's own shape is visible.
        dialog!!.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        frameLayout = view.findViewById(R.id.container_button_ingame)
        // Clips the child content to the container's outline, which by default comes from its
        // background.
        frameLayout.clipToOutline = true
        // Links containing "http" open in a web view, anything else shows the detail fragment
        if(!TextUtils.isEmpty(link) && link.contains("http")){
            replaceFragmentWebview(link)
        }else{
            replaceFragmentDetail()
        }
        return view
    }

    /**
     * Applies DialogTheme to the dialog this fragment creates.
     */
    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    fun dismissDialog(){
        Log.i("devuser", "dismissDialog")
        // Dismissing removes the dialog fragment together with its child fragments.
        dismiss()
    }
}
