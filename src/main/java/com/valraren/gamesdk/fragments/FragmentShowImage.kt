/*
 * Fetches the banner list for the stored service id, keeps the first entry of the requested type
 * and loads its image with Glide. Every way out (an empty result, a network error or the close
 * button) dismisses the enclosing DialogFragment.
 */
package com.valraren.gamesdk.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.android.volley.Response
import com.bumptech.glide.Glide
import com.valraren.gamesdk.core.SplayHelper
import com.valraren.gamesdk.helper.SplayNetworkHelper
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.gamesdk.models.Banner
import com.valraren.gamesdk.widgets.DetailTinTucDialog
import com.valraren.splay.R

/**
 * Shows the first banner of the "type" argument ("popup" or "trigger-banner"). A tap opens the
 * banner's link: in the SDK's web view when its open type is "webview", else in a browser. With no
 * banner of that type, or on close, the dialog that holds it closes.
 */
class FragmentShowImage : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_show_image, container, false)
        // Without arguments or a "type" string, the fragment falls back to "popup".
        val type = arguments?.getString("type") ?: "popup"
        view.findViewById<View>(R.id.btn_close).setOnClickListener { closeDialog() }
        val serviceId = SplayPrefHelper.getInstance(requireContext()).getServiceId()
        // The listeners can run after the fragment is detached, and their isAdded checks keep them
        // from touching views or the parent dialog then.
        SplayNetworkHelper.getInstance()!!.requestDataBanner(serviceId, Response.Listener { response ->
            if (!isAdded) return@Listener
            val banner = SplayHelper.parseJsonObjectListUrlShowImage(type, response).firstOrNull()
            if (banner == null) closeDialog() else show(view.findViewById(R.id.iv_banner), banner)
        }, Response.ErrorListener { if (isAdded) closeDialog() })
        return view
    }

    private fun show(imageView: ImageView, banner: Banner) {
        // Glide.with(this) ties the load to this fragment's lifecycle. If the URL fails,
        // banner_default is shown instead and the tap still works.
        Glide.with(this).load(banner.url).error(R.drawable.banner_default).into(imageView)
        imageView.setOnClickListener {
            if (banner.url_open_type == "webview") {
                DetailTinTucDialog(banner.id, banner.link, requireContext()).show(parentFragmentManager, "DetailTinTucDialog")
            } else {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(banner.link)))
            }
        }
    }

    /**
     * This fragment must sit as a child of a DialogFragment, because any other parent makes the
     * cast throw.
     */
    private fun closeDialog() {
        (parentFragment as DialogFragment).dismiss()
    }
}
