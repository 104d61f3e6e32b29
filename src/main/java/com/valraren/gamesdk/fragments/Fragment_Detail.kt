/*
 * Requests the detail for the given id and fills three TextViews from the first parsed entry. The
 * close button dismisses the DialogFragment that hosts this fragment.
 */
package com.valraren.gamesdk.fragments

import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.android.volley.Response
import com.valraren.gamesdk.core.SplayHelper
import com.valraren.gamesdk.helper.SplayNetworkHelper
import com.valraren.gamesdk.utils.Utils
import com.valraren.splay.R

/**
 * The detail of the news item given by the "id" argument: title, publish date and content.
 */
class Fragment_Detail : Fragment() {
    private val TAG = "Fragment_Detail"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_detail, container, false)
        view.findViewById<View>(R.id.btn_close).setOnClickListener { (parentFragment as DialogFragment).dismiss() }
        // requireArguments throws when no bundle was set, and a bundle without "id" gives 0.
        val id = requireArguments().getInt("id")
        SplayNetworkHelper.getInstance()!!.requestDetailTinTuc(id, Response.Listener { response ->
            if (!isAdded) return@Listener
            // An empty parse leaves the three fields as the layout had them.
            val detail = SplayHelper.parseJsonObjectDetailTinTuc(response).firstOrNull() ?: return@Listener
            view.findViewById<TextView>(R.id.tv_title).text = detail.title
            // Multiplying by 1000 treats publishDate as seconds and turns it into milliseconds for
            // Utils.getDateForDetail.
            view.findViewById<TextView>(R.id.tv_date).text = Utils.getDateForDetail(detail.publishDate * 1000)
            // The one-argument Html.fromHtml is deprecated, hence the suppression; it turns the
            // HTML content into styled text.
            @Suppress("DEPRECATION")
            view.findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(detail.content)
        }, Response.ErrorListener { error -> Log.e(TAG, "requestDetailTinTuc $error") })
        return view
    }
}
