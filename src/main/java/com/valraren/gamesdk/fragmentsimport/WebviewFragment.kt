/*
 * Shows one web address in a JavaScript-enabled web view inside a dialog. onCreate puts the
 * optional "WEBVIEW_LINK" argument over the default address, onCreateView loads it, and the close
 * button calls dismissDialog, which expects this fragment under the tag "WebviewFragment" in its
 * parent's child fragment manager, with a DialogFragment as that parent.
 */
package com.valraren.gamesdk.fragmentsimport

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.valraren.splay.R

class WebviewFragment : BaseFragment() {

    /**
     * Used when no "WEBVIEW_LINK" key is given; a key mapped to null yields an empty string
     * instead.
     */
    private var link = "https://www.google.com/"

    /**
     * Throws if this fragment has no parent fragment, if the tag lookup finds nothing, or if the
     * parent is not a DialogFragment; a found fragment without a parent only logs.
     */
    fun dismissDialog() {
        val fragment: Fragment? =
            requireParentFragment().childFragmentManager.findFragmentByTag("WebviewFragment")

        val parent: Fragment? = fragment!!.parentFragment
        if (parent != null) {
            Log.i(TAG, "test")
            (parent as DialogFragment).dismiss()
        } else {
            Log.i(TAG, "null")
        }
    }

    override fun initVariables() {}

    override fun initActions() {}


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            if (bundle.containsKey("WEBVIEW_LINK")) {
                link = bundle.getString("WEBVIEW_LINK", "")
                Log.i(TAG, "link = $link")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_web, container, false)
        view.findViewById<ImageButton>(R.id.btn_close).setOnClickListener { dismissDialog() }

        val webView = view.findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Each link opened inside the page is loaded in this same web view rather than
                // handed to another app.
                Log.i(TAG, "shouldOverrideUrlLoading - type = " + request!!.url)
                view?.loadUrl(request.url.toString())
                return false
            }
        }


        Log.i(TAG, "link2 = $link")
        webView.loadUrl(link)
        return view
    }

}
