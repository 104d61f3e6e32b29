/*
 * Shows a dialog styled by DialogTheme with a transparent window, so only the layout's drawn parts
 * are visible, and places FragmentWebviewKOL in its container.
 */
package com.valraren.gamesdk.fragmentsimport

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.valraren.splay.R

/**
 * Holds the KOL web page (FragmentWebviewKOL), whose close button dismisses this dialog.
 */
class DialogKOL : DialogFragment() {

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_image_button, container, false)
        // dialog exists only when this fragment is shown as a dialog; if it is embedded as a plain
        // fragment, the !! here throws.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // FragmentWebviewKOL finds itself under this tag to dismiss the dialog.
        childFragmentManager.beginTransaction()
            .replace(R.id.container_button_ingame, FragmentWebviewKOL(), "FragmentWebviewKOL")
            .commit()
        return view
    }
}
