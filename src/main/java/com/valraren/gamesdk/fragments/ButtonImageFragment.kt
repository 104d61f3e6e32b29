/*
 * Shows link buttons whose targets come from shared preferences, and a two-tab ViewPager.
 * ViewPagerAdapter supplies both the pages and the custom tab views, and tab selection is passed
 * back to it to recolour the tab text.
 */
package com.valraren.gamesdk.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.valraren.gamesdk.adapter.ViewPagerAdapter
import com.valraren.gamesdk.utils.SharedPrefHelper
import com.valraren.splay.R

/**
 * The in-game panel: buttons for the game's links from the app config (a link that is not set
 * hides its button) and the events / news tabs.
 */
class ButtonImageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_button_image, container, false)
        bindLink(view, R.id.btn_website, "websiteUrl")
        bindLink(view, R.id.btn_fanpage, "fanpageUrl")
        bindLink(view, R.id.btn_group, "groupUrl")
        bindLink(view, R.id.btn_messenger, "messagerUrl")
        bindLink(view, R.id.btn_hotline, "mobile")

        val adapter = ViewPagerAdapter(childFragmentManager, requireContext())
        // The tab views must exist before the pager asks the adapter for its pages.
        val tabSuKien = adapter.getTabViewSuKien(0)
        val tabTinTuc = adapter.getTabViewTinTuc(1)
        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
        // setupWithViewPager makes one tab per adapter page, so getTabAt(1) needs at least two
        // pages or the !! throws.
        tabLayout.getTabAt(0)!!.customView = tabSuKien
        tabLayout.getTabAt(1)!!.customView = tabTinTuc
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Position 0 is the events tab and any other position takes the news colour. The
                // listener fires only on a change, so nothing here colours the tabs before the
                // first switch.
                if (tab.position == 0) adapter.setTextColorSuKien() else adapter.setTextColorTinTuc()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        return view
    }

    /** The hotline ("mobile") opens the dialer; the other links open in a browser. */
    private fun bindLink(view: View, id: Int, key: String) {
        val link = SharedPrefHelper.readString(context, key, "")
        val button = view.findViewById<View>(id)
        // A null or empty value hides the button as GONE, which frees its space, and no listener
        // is set.
        if (link.isNullOrEmpty()) {
            button.visibility = View.GONE
            return
        }
        button.setOnClickListener {
            // For "mobile" the value is prefixed with tel:, so 0123 becomes tel:0123. ACTION_DIAL
            // opens the dialer with the number filled in but does not place the call.
            val intent = if (key == "mobile") Intent(Intent.ACTION_DIAL, Uri.parse("tel:$link"))
            else Intent(Intent.ACTION_VIEW, Uri.parse(link))
            startActivity(intent)
        }
    }
}
