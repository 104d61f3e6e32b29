/*
 * Exercises the SDK's in-game panel and banner popups end to end under Robolectric. Each test
 * starts a game through HostDriver and asks U8SDK's user plugin to open a dialog type. It then
 * polls the main looper with idleUntil until the fragments and network answers it needs have
 * arrived. Assertions read the panel's views, the shadow application's queue of started activities
 * and the hits SplayBackend recorded. The only state shared between tests is the class-level
 * backend, which SplayTestBase resets before each test.
 */
package com.valraren.gamesdk

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.u8.sdk.SplaySDK
import com.u8.sdk.U8SDK
import com.valraren.gamesdk.utils.SharedPrefHelper
import com.valraren.splay.R
import com.valraren.standin.HostDriver
import com.valraren.standin.HostDriver.Companion.find
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

/** The in-game panel, its news and events, and the banner popups. */
class PanelTest : SplayTestBase() {
    /**
     * Set only by screen, so anything reading host.game must run after open or screen.
     */
    private lateinit var host: HostDriver

    /**
     * Starts a fresh game, opens the dialog of the given type and returns the activity that call
     * launched, as host.nextScreen reports it.
     */
    private fun screen(type: String): FragmentActivity {
        host = HostDriver.startGame()
        // The init answer stores websiteUrl, so waiting for it means the dialog is opened only
        // after initialisation has finished.
        idleUntil { SharedPrefHelper.readString(host.game, "websiteUrl", null) != null }
        U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_SDK_DIALOG, type)
        return host.nextScreen()
    }

    /**
     * Pairs the launched activity with the DialogFragment that host.dialogOf finds in it, so tests
     * can reach both the screen and the panel's child fragments.
     */
    private fun open(type: String): Pair<FragmentActivity, DialogFragment> {
        val screen = screen(type)
        return Pair(screen, host.dialogOf(screen))
    }

    /**
     * Robolectric removes the intent it returns from the queue, so successive calls give
     * successive launches: first the website intent, then the dial intent in the first test.
     */
    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * The !! makes a missing view fail the test at once instead of comparing against nothing.
     */
    private fun color(view: TextView?) = view!!.currentTextColor

    @Test
    fun panelShowsTheLinksAndTheTabs() {
        val (_, panel) = open("frag_show_ingame_button")
        // The panel adds ButtonImageFragment only after its own requests answer, so its view is
        // polled for rather than read right away.
        idleUntil { find(panel.childFragmentManager, "ButtonImageFragment")?.view != null }
        val view = find(panel.childFragmentManager, "ButtonImageFragment")!!.requireView()
        view.findViewById<View>(R.id.btn_website).performClick()
        assertEquals("https://services.example/game/1001", nextStarted()!!.dataString)
        view.findViewById<View>(R.id.btn_hotline).performClick()
        // Action and data are compared as one pair, so a wrong action and a wrong number both fail
        // the same assertion.
        assertEquals(Intent.ACTION_DIAL to "tel:19001234", nextStarted()!!.let { it.action to it.dataString })

        val tabs = view.findViewById<TabLayout>(R.id.tab_layout)
        val sukien = tabs.getTabAt(0)!!.customView!!.findViewById<TextView>(R.id.text)
        val tintuc = tabs.getTabAt(1)!!.customView!!.findViewById<TextView>(R.id.text)
        assertEquals(listOf("Sự kiện", "Tin tức"), listOf(sukien.text, tintuc.text))
        // Selecting tab 1 must move the focus tint to it, put the unfocus tint on tab 0 and switch
        // the ViewPager to page 1, as the three checks below confirm.
        tabs.getTabAt(1)!!.select()
        assertEquals(host.game.getColor(R.color.txt_color_focus), color(tintuc))
        assertEquals(host.game.getColor(R.color.txt_unfocus), color(sukien))
        assertEquals(1, view.findViewById<ViewPager>(R.id.view_pager).currentItem)
    }

    @Test
    fun sdkUnderReviewOpensTheReviewPageInstead() {
        // With sdkStatus false on the demo app's backend record, the panel should send the player
        // to the review page instead of building its tabs.
        backend.app("splay-demo-key").sdkStatus = false
        val (_, panel) = open("frag_show_ingame_button")
        // Waits for at least two appinfo requests and for the button container to be hidden, so
        // the checks below see the panel after it has handled the review status.
        idleUntil { backend.hits("/spa/button/appinfo").size >= 2 && panel.view?.findViewById<FrameLayout>(R.id.container_button_ingame)?.visibility == View.GONE }
        assertEquals("https://services.example/review/1001", nextStarted()!!.dataString)
        // The tab fragment was never added, so no links or tabs are shown.
        assertTrue(find(panel.childFragmentManager, "ButtonImageFragment") == null)
    }

    @Test
    fun eventsAreCountedReadAndOpened() {
        val (screen, panel) = open("frag_show_ingame_button")
        // Declared outside the lambda so the views found on the last poll stay available to the
        // assertions after the wait.
        var events: ListView? = null
        var badge: TextView? = null
        idleUntil {
            val view = find(panel.childFragmentManager, "ButtonImageFragment")?.view
            events = view?.findViewById(R.id.lv_tintuc)
            badge = view?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(0)?.customView?.findViewById(R.id.txt_number)
            // Ready only when the list has rows and the tab 0 badge has been filled in, because
            // both come from later asynchronous steps.
            events?.adapter?.isEmpty == false && badge?.text?.isNotEmpty() == true
        }
        // The seeded catalogue holds two events, both unread.
        assertEquals(2, events!!.adapter.count)
        assertEquals("2", badge!!.text.toString())
        val first = events!!.getChildAt(0).findViewById<TextView>(R.id.tvName)
        // An unread row draws its name in tintuc_unselect; once the row is read it changes to
        // txt_unfocus, as checked further down.
        assertEquals(host.game.getColor(R.color.tintuc_unselect), color(first))
        // It ends three days after the catalogue was seeded, seen from a clock that may lag or lead it.
        val timeLeft = events!!.getChildAt(0).findViewById<TextView>(R.id.tvNamefull).text.toString()
        // The actual text is used as the failure message, so a wrong value shows what the row
        // really said.
        assertTrue(timeLeft, timeLeft.matches(Regex("[23] days left")))

        // The click on row 0 opens Fragment_Detail as a child of the panel; its title is polled
        // for because the content loads asynchronously.
        events!!.performItemClick(null, 0, 0)
        var detail: View? = null
        idleUntil {
            detail = find(panel.childFragmentManager, "Fragment_Detail")?.view
            detail?.findViewById<TextView>(R.id.tv_title)?.text?.isNotEmpty() == true
        }
        assertEquals("Double experience weekend", detail!!.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Double experience weekend: all the details.", detail!!.findViewById<TextView>(R.id.tv_content).text.toString().trim())
        // Reading one of the two events brings the badge from 2 down to 1.
        idleUntil { badge!!.text.toString() == "1" }
        assertEquals(host.game.getColor(R.color.txt_unfocus), color(events!!.getChildAt(0).findViewById(R.id.tvName)))
        // The adapter's own count, written as it binds the rows again, agrees, also when a scroll binds the last row alone.
        assertEquals(1, SharedPrefHelper.readInteger(host.game, "count_sukien", 0))
        // Binds row 1 alone with no recycled view, the way a scroll would, and the stored count
        // must still stay at 1 rather than be recounted from that row only.
        events!!.adapter.getView(1, null, events)
        assertEquals(1, SharedPrefHelper.readInteger(host.game, "count_sukien", 0))
        // Turned while the detail shows, the screen comes back and the panel loads its events again.
        val controller = ReflectionHelpers.getField<ActivityController<FragmentActivity>>(shadowOf(screen), "controller")
        screen.recreate()
        idleUntil {
            // The new instance must be a different object, and its own fragment manager must hold
            // a panel whose event list has loaded again.
            controller.get() !== screen && find(controller.get().supportFragmentManager, "ButtonImageFragment")?.view
                ?.findViewById<ListView>(R.id.lv_tintuc)?.adapter?.isEmpty == false
        }
    }

    @Test
    fun newsTabCountsUnreadNews() {
        // Uses the news tab (index 1) badge and the count_tintuc pref, whereas events use tab 0
        // and count_sukien.
        val (_, panel) = open("frag_show_ingame_button")
        var badge: TextView? = null
        idleUntil {
            badge = find(panel.childFragmentManager, "ButtonImageFragment")?.view
                ?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(1)?.customView?.findViewById(R.id.txt_number)
            badge?.text?.isNotEmpty() == true
        }
        // With both seeded news items unread, the badge text and the stored count must agree on 2.
        assertEquals("2", badge!!.text.toString())
        assertEquals(2, SharedPrefHelper.readInteger(host.game, "count_tintuc", 0))
    }

    /** Opens the banner popup of type and taps its image once it shows. */
    private fun tapBanner(type: String): DialogFragment {
        // The click is made only once the drawable is set, so it lands on a banner whose data has
        // loaded.
        val (_, popup) = open(type)
        var image: ImageView? = null
        idleUntil {
            image = popup.view?.findViewById(R.id.iv_banner)
            image?.drawable != null
        }
        image!!.performClick()
        return popup
    }

    @Test
    fun loginBannerOpensItsLinkInTheBrowser() {
        val popup = tapBanner("frag_show_image_login")
        assertEquals("https://services.example/promo/901", nextStarted()!!.dataString)
        val frame = popup.requireView().findViewById<FrameLayout>(R.id.container_button_ingame)
        // The popup's frame background is drawn at alpha 80 out of 255.
        assertEquals(80, frame.background.alpha)
    }

    @Test
    fun callBannerOpensItsLinkInTheSdkWebView() {
        // Unlike the login banner, the call banner opens its link inside the popup, in a child
        // WebviewFragment, and starts no browser activity.
        val popup = tapBanner("frag_show_image_call")
        var web: WebView? = null
        idleUntil {
            web = find(popup.childFragmentManager, "WebviewFragment")?.view?.findViewById(R.id.webview)
            web != null
        }
        assertEquals("https://services.example/promo/902", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun noBannerClosesThePopupAndItsScreen() {
        // With the backend holding no banners, the popup has nothing to show, so it closes and its
        // host activity finishes.
        backend.clearBanners()
        val screen = screen("frag_show_image_login")
        idleUntil { screen.isFinishing }
        // Confirms the popup did ask the backend for the contents before it gave up, so finishing
        // is a reaction to an empty answer and not a skipped request.
        assertTrue(backend.hits("/api/dynamic-advertising/contents").isNotEmpty())
    }
}
