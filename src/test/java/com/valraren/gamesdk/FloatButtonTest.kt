/*
 * Logs in with the in-game button enabled, finds the FloatButton among the window manager's views
 * and drives it with raw touch events. A drag moves its layout params by the finger's offset, and
 * then timers dim it and dock it half off the nearest edge. A tap moves it to the top centre and
 * opens the in-game panel.
 */
package com.valraren.gamesdk

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.WindowManager
import com.u8.sdk.U8SDK
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.gamesdk.widgets.FloatButton
import com.valraren.standin.HostDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/** The floating in-game button that SplaySDK shows after a login. */
class FloatButtonTest : SplayTestBase() {
    private lateinit var host: HostDriver
    private lateinit var button: FloatButton

    private fun loginWithButton() {
        ShadowSettings.setCanDrawOverlays(true)
        host = HostDriver.startGame()
        // Waits until the start-up config has enabled the in-game button.
        idleUntil { SplayPrefHelper.getInstance(host.game).getIngameButton() }
        register("player_one", "secret1")
        host.login("player_one", "secret1")
        host.nextScreenIntent() // the banner popup that follows the login
        val windowManager = Shadow.extract<ShadowWindowManagerImpl>(host.game.getSystemService(WindowManager::class.java))
        // single fails the test unless exactly one FloatButton was added.
        button = windowManager.views.filterIsInstance<FloatButton>().single()
    }

    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Events go to the image view, whose touch handling moves the button.
        button.chatheadImageView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun dragThenDockToTheNearestEdge() {
        loginWithButton()
        val half = button.buttonSize / 2
        val startY = button.params.y
        // Drag 30 px right and into the lower half of the screen, nearer the left edge than the bottom.
        val targetY = button.getDisplayHeight() / 2 + 10
        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        // Moving by (30, targetY - startY) adds that offset to the params, so x goes from 0 to 30
        // and y from startY to targetY.
        touch(MotionEvent.ACTION_MOVE, 130f, 100f + targetY - startY)
        touch(MotionEvent.ACTION_UP, 130f, 100f + targetY - startY)
        assertEquals(30 to targetY, button.params.x to button.params.y)
        // Right after the drag, the image keeps the button's full alpha.
        assertEquals(button.alpha, button.chatheadImageView.alpha)
        // 5 s later it dims, 3 s after that it docks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(button.alpha / 2f, button.chatheadImageView.alpha)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Docking to the left edge puts x at minus half the button size and leaves y alone.
        assertEquals(-half to targetY, button.params.x to button.params.y)
    }

    @Test
    fun dragOffScreenIsPulledBack() {
        loginWithButton()
        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(MotionEvent.ACTION_MOVE, -900f, 100f)
        touch(MotionEvent.ACTION_UP, -900f, 100f)
        // A drop far past the left edge is pulled back to the same half-hidden position that
        // docking uses.
        assertEquals(-button.buttonSize / 2, button.params.x)
    }

    @Test
    fun tapMovesToTheTopAndOpensTheInGamePanel() {
        loginWithButton()
        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(MotionEvent.ACTION_UP, 100f, 100f)
        // A tap without movement centres the button horizontally at y = 0.
        assertEquals((button.getDisplayWidth() - button.buttonSize) / 2 to 0, button.params.x to button.params.y)
        assertEquals("frag_show_ingame_button", host.nextScreenIntent().getStringExtra("type_dialog_frag"))
        // A logout before the button would dock takes its timers with it.
        U8SDK.getInstance().user.logout()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
    }
}
