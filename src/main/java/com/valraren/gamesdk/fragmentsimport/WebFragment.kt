/*
 * Shows the terms of service, the privacy policy or an http link in a JavaScript-enabled web view.
 * onCreateView reads the "link" argument into type, then picks a URL: a remote address from
 * SplayPrefHelper matched to the language resource, or a bundled asset page when the English and
 * Vietnamese addresses are both empty.
 */
package com.valraren.gamesdk.fragmentsimport

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton

import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.splay.R

/**
 * Shows the terms of service, the privacy policy or a given http link in a web view.
 */
class WebFragment : BaseFragment() {
    /**
     * Holds the "link" argument; it stays empty until processArguments runs, and an empty or
     * unrecognised value leaves the default privacy URL in place.
     */
    private var type = ""

    /**
     * Copies the "link" string into type when present; a missing key leaves type unchanged, while
     * a key mapped to null throws at the non-null assertion.
     */
    private fun processArguments() {
        if (arguments != null) {
            val bundle = arguments
            if (bundle!!.containsKey("link")) {
                type = bundle.getString("link")!!
                Log.i(TAG, "type = $type")
            }
        }
    }

    override fun initVariables() {}
    /**
     * Chooses the title from type: "tos" and "privacy" get their own strings, and every other
     * value, including http links and the empty default, gets the news title.
     */
    override fun initActions() {
        if (TextUtils.equals("tos", type)) {
            setTitle(getString(R.string.lbl_title_tos))
        } else if (TextUtils.equals("privacy", type)) {
            setTitle(getString(R.string.lbl_pivacy_policy))
        } else {
            setTitle(getString(R.string.lbl_news))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_web, container, false)
        processArguments()
        view.findViewById<ImageButton>(R.id.btn_close).setOnClickListener { requireFragmentManager().popBackStack() }
        val webView = view.findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true
        // Privacy policy is the default page; falls back to the bundled asset when no remote URL is set
        var url = ""
        if (TextUtils.isEmpty(SplayPrefHelper.getInstance(mContext)!!.getPrivacy_url_en()) && TextUtils.isEmpty(
                SplayPrefHelper.getInstance(
                    mContext
                )!!.getPrivacy_url_vi()
            )
        ) {
            url = String.format("file:///android_asset/privacy_%s.html", getString(R.string.language))
        } else {
            // The language resource picks the address: "vi" and "km" use their own, and any other
            // value uses English.
            url = if ("vi" == getString(R.string.language)) {
                SplayPrefHelper.getInstance(mContext)!!.getPrivacy_url_vi().toString()
            } else if ("km" == getString(R.string.language)) {
                SplayPrefHelper.getInstance(
                    mContext
                )!!.getPrivacy_url_km().toString()
            } else {
                SplayPrefHelper.getInstance(mContext)!!.getPrivacy_url_en().toString()
            }
        }
        // Terms of service follow the same rules with the tos keys and asset, except that the
        // asset case loads at once and returns early.
        if (TextUtils.equals("tos", type)) {
            if (TextUtils.isEmpty(SplayPrefHelper.getInstance(mContext)!!.getTos_url_en()) && TextUtils.isEmpty(
                    SplayPrefHelper.getInstance(
                        mContext
                    )!!.getTos_url_vi()
                )
            ) {
                url = String.format("file:///android_asset/tos_%s.html", getString(R.string.language))
                webView.loadUrl(url)
                return view
            } else {
                url = if ("vi" == getString(R.string.language)) {
                    SplayPrefHelper.getInstance(mContext)!!.getTos_url_vi().toString()
                } else if ("km" == getString(R.string.language)) {
                    SplayPrefHelper.getInstance(mContext)!!.getTos_url_km().toString()
                } else {
                    SplayPrefHelper.getInstance(mContext)!!.getTos_url_en().toString()
                }
            }
        } else if (TextUtils.equals("privacy", type)) {
            // Repeats the default privacy choice above, so "privacy" ends with the same URL as an
            // unrecognised type.
            if (TextUtils.isEmpty(SplayPrefHelper.getInstance(mContext)!!.getPrivacy_url_en()) && TextUtils.isEmpty(
                    SplayPrefHelper.getInstance(
                        mContext
                    )!!.getPrivacy_url_vi()
                )
            ) {
                url = String.format(
                    "file:///android_asset/privacy_%s.html",
                    getString(R.string.language)
                )
                webView.loadUrl(url)
                return view
            } else {
                url = if ("vi" == getString(R.string.language)) {
                    SplayPrefHelper.getInstance(mContext)!!.getPrivacy_url_vi().toString()
                } else if ("km" == getString(R.string.language)) {
                    SplayPrefHelper.getInstance(mContext)!!.getPrivacy_url_km().toString()
                } else {
                    SplayPrefHelper.getInstance(mContext)!!.getPrivacy_url_en().toString()
                }
            }
        } else if (type.contains("http")) {
            url = type
            Log.i(TAG, "url = $url")
        }
        // Reached for remote tos or privacy addresses, http links, and any other type, which keeps
        // the default privacy URL.
        webView.loadUrl(url)
        return view
    }
}
