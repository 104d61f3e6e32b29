/*
 * Shows a web page in a WebView, using a URL built from the service id and user id held by
 * preferenceHelper. onCreate builds the URL and onCreateView loads it, so the URL is always set
 * before the WebView reads it. A loading indicator shows from each page start until that page
 * finishes. The close button dismisses the enclosing DialogFragment, found through this fragment's
 * tag, and then finishes the activity with RESULT_OK.
 */
package com.valraren.gamesdk.fragmentsimport

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.valraren.splay.R

class FragmentWebviewKOL : BaseFragment() {
    /**
     * This initial value is replaced by buildLinkUrl in onCreate before onCreateView ever reads
     * it.
     */
    private var kolUrl = "https://qa-vn-client.inflinker.io/webview/inf?gameUID=330485&gameAccount=1613829363"

    fun buildLinkUrl() {
        Log.i(TAG, "buildLinkUrl")
        // Positional placeholders: %1$s takes the service id and %2$s takes the user id. For
        // example, ids 5 and 7 give gameUID=5&gameAccount=7. A null value is formatted as the text
        // "null".
        kolUrl = String.format(
            "https://vn.inflinker.io/webview/inf?gameUID=%1\$s&gameAccount=%2\$s",
            preferenceHelper!!.getServiceId(),
            preferenceHelper!!.getUserId()
        )
        Log.i(TAG, "kolUrl = $kolUrl")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so loadUrl below always sees the rebuilt URL.
        buildLinkUrl()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_web_kol, container, false)
        Log.i(TAG, "onCreateView")
        val btnClose = view.findViewById<ImageButton>(R.id.btn_close)
        // Order: dismiss the dialog first, then set the result, then finish the activity.
        btnClose.setOnClickListener {
            dismissDialog()
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
        val webView = view.findViewById<WebView>(R.id.webview_kol)
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // With no cache, every load fetches from the network.
            cacheMode = WebSettings.LOAD_NO_CACHE
            // Insecure subresources are blocked on secure pages.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.i(TAG, "onPageStarted- url = " + (if (url == null) "null" else url))
                // Paired with hideLoading in onPageFinished, so the indicator stays up for the
                // whole page load.
                showLoading("", true)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.i(TAG, "onPageFinished- url = " + (if (url == null) "null" else url))
                hideLoading()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                Log.i(
                    TAG,
                    "shouldOverrideUrlLoading - URL: " + (if (request == null) null else request.url)
                )
                // Returning false lets the WebView load each navigation itself, so links open
                // inside it; the override only logs.
                return false
            }
        }
        Log.i(TAG, "kolUrl2 = $kolUrl")
        webView.loadUrl(kolUrl)
        return view
    }

    fun dismissDialog() {
        val fm = requireParentFragment().childFragmentManager
        val fragment: Fragment = fm.findFragmentByTag("FragmentWebviewKOL")!!
        val parentFragment = fragment.parentFragment
        // Unlike the close listener, this only dismisses the dialog and does not finish the
        // activity.
        if (parentFragment != null) {
            Log.i(TAG, "test")
            (parentFragment as DialogFragment).dismiss()
        } else Log.i(TAG, "null")
    }

    override fun initVariables() {
    }

    override fun initActions() {
    }
}
