/*
 * Walks the update-info dialog that follows a login when the backend requires it, one step
 * fragment at a time: the player's form (S1), the guardian's form (S2, only for a minor), the code
 * check (S3) and the success page. open() starts the game, logs in and takes the update-info
 * screen; every test must call it first, because host and dialog are only set there. Each step is
 * reached by filling and confirming the one before and then waiting with step<T>() for the
 * dialog's container to show the next fragment, with the clock moved past the double-tap guard
 * before each confirm. Forced and optional updates differ in whether the dialog can be closed.
 */
package com.valraren.gamesdk

import android.app.Activity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.u8.sdk.SplaySDK
import com.u8.sdk.U8SDK
import com.valraren.gamesdk.fragmentsimport.FragmentUpdateInfoS1
import com.valraren.gamesdk.fragmentsimport.FragmentUpdateInfoS2
import com.valraren.gamesdk.fragmentsimport.FragmentUpdateInfoS3
import com.valraren.gamesdk.fragmentsimport.FragmentUpdateInfoSuccess
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.splay.R
import com.valraren.standin.HostDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Calendar

/** The update-info dialog: the player's step, the guardian's step for a minor, the OTP step. */
class UpdateInfoTest : SplayTestBase() {
    private lateinit var host: HostDriver
    private lateinit var dialog: DialogFragment

    /**
     * forceUpdate reaches the backend before the game starts, and requireUpdateInfo makes the
     * update-info screen the first one after the login, which the assert checks before the dialog
     * is taken from it.
     */
    private fun open(forceUpdate: Int = 0) {
        backend.app("splay-demo-key").forceUpdate = forceUpdate
        backend.app("splay-demo-key").requireUpdateInfo = true
        host = HostDriver.startGame()
        register("player_one", "secret1")
        host.login("player_one", "secret1")
        val screen = host.nextScreen()
        assertEquals(AuthenActivity.SCREEN_UPDATE_INFO, screen.intent.getStringExtra(AuthenActivity.EXTRA_SCREEN))
        dialog = host.dialogOf(screen)
    }

    /** Waits for the dialog to show the step of type T. */
    private inline fun <reified T : Fragment> step(): T {
        // The dialog swaps steps in its frag_dialog_info container through fragment transactions
        // run on the looper, so the wait lasts until the fragment there is a T that has a view and
        // is resumed; the reified T makes the is-check possible.
        var fragment: Fragment? = null
        idleUntil {
            fragment = dialog.childFragmentManager.findFragmentById(R.id.frag_dialog_info)
            fragment is T && fragment!!.view != null && fragment!!.isResumed
        }
        return fragment as T
    }

    private fun fill(step: Fragment, name: String, birthday: String, phone: String) {
        val view = step.requireView()
        view.findViewById<EditText>(R.id.edt_full_name).setText(name)
        view.findViewById<EditText>(R.id.edt_birthday).setText(birthday)
        view.findViewById<EditText>(R.id.edt_phone).setText(phone)
        // Without moving the clock, a confirm right after the previous one would be ignored as a
        // double tap.
        pastDoubleTap()
        view.findViewById<View>(R.id.btn_confirm_info).performClick()
    }

    /** The confirm buttons ignore a second tap within a second. */
    private fun pastDoubleTap() = ShadowSystemClock.advanceBy(Duration.ofMillis(1100))

    /**
     * Mid-June of the year that many years back: with current year Y, yearsAgo(12) gives "15/06/"
     * plus Y−12, an age of 11 before the 15th of June and 12 after it, so the age is never exactly
     * the given number of years only by the birthday's side.
     */
    private fun yearsAgo(years: Int) = "15/06/${Calendar.getInstance().get(Calendar.YEAR) - years}"

    private fun confirmOtp(step: Fragment, otp: String) {
        // Resetting the toasts first means the latest toast and the toast count refer to this
        // confirm only.
        ShadowToast.reset()
        step.requireView().findViewById<EditText>(R.id.edt_otp1).setText(otp)
        pastDoubleTap()
        step.requireView().findViewById<View>(R.id.btn_confirm_info).performClick()
    }

    @Test
    fun aMinorGivesAGuardianThenConfirmsTheCode() {
        open()
        val s1 = step<FragmentUpdateInfoS1>()
        // 31/02 is no real date and 12345 is too short for a phone, so one confirm sets both
        // errors and the form stays on S1.
        fill(s1, "Nguyen An", "31/02/2012", "12345")
        val view = s1.requireView()
        assertEquals(host.game.getString(R.string.invalid_birthday), view.findViewById<EditText>(R.id.edt_birthday).error)
        assertEquals(host.game.getString(R.string.invalid_phone), view.findViewById<EditText>(R.id.edt_phone).error)

        fill(s1, "Nguyen An", yearsAgo(12), "0912345678")
        val s2 = step<FragmentUpdateInfoS2>()
        fill(s2, "Nguyen Binh", yearsAgo(40), "0987654321")
        val s3 = step<FragmentUpdateInfoS3>()
        // The code page names the player's phone, not the guardian's, as the one the code went to.
        assertEquals(host.game.getString(R.string.confirm_otp_2, "0912345678"),
            s3.requireView().findViewById<TextView>(R.id.tv_confirm_notice_end).text.toString())
        // One update request carries the player's and the guardian's fields together, sent when S2
        // was confirmed.
        val sent = backend.hits("/update_infomation.aspx").last()
        assertEquals(listOf("Nguyen An", "0912345678", "Nguyen Binh", "0987654321"),
            listOf(sent.param("full_name"), sent.param("mobile"), sent.param("guardian_name"), sent.param("guardian_mobile")))

        confirmOtp(s3, "12")
        assertEquals(host.game.getString(R.string.must_input_otp), ShadowToast.getTextOfLatestToast())
        // Picks a six-digit code sure to be wrong: 000000, or 999999 if 000000 happens to be the
        // code sent to the player's phone.
        confirmOtp(s3, "000000".takeIf { it != backend.lastOtp("0912345678") } ?: "999999")
        // This refusal comes from the server, so the test waits for its toast.
        idleUntil { ShadowToast.shownToastCount() > 0 }
        assertEquals("Wrong or expired code", ShadowToast.getTextOfLatestToast())
        confirmOtp(s3, backend.lastOtp("0912345678"))
        val success = step<FragmentUpdateInfoSuccess>()
        // The flow is done: the stored answers are cleared.
        assertEquals("", SplayPrefHelper.getInstance(host.game).getPlayer_username())
        pastDoubleTap()
        success.requireView().findViewById<View>(R.id.btn_confirm_info).performClick()
        // Confirming the success page ends the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(success.requireActivity()).resultCode)
        assertTrue(success.requireActivity().isFinishing)
    }

    @Test
    fun anAdultGoesStraightToTheCodeAndBackReturnsToTheForm() {
        open()
        fill(step<FragmentUpdateInfoS1>(), "Tran Cuong", yearsAgo(30), "0911111111")
        val s3 = step<FragmentUpdateInfoS3>()
        // An adult skips S2, and the request carries an empty guardian name.
        assertEquals("", backend.hits("/update_infomation.aspx").last().param("guardian_name"))
        // The back key on the code step returns to S1 instead of closing the dialog.
        dialog.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        step<FragmentUpdateInfoS1>()
    }

    @Test
    fun aForcedUpdateCannotBeClosed() {
        open(forceUpdate = 1)
        val s1 = step<FragmentUpdateInfoS1>()
        assertEquals(View.GONE, s1.requireView().findViewById<View>(R.id.btn_close).visibility)
        ShadowToast.reset()
        // In a forced update the back key only raises the error toast; the dialog and its activity
        // stay, and a touch outside does not dismiss it either.
        dialog.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(host.game.getString(R.string.title_update_info_error), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isAdded && !dialog.requireActivity().isFinishing)
        dialog.dialog!!.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
        assertTrue(dialog.dialog!!.isShowing)
    }

    @Test
    fun aForcedUpdateEndsWithItsAccount() {
        open(forceUpdate = 1)
        U8SDK.getInstance().user.logout()
        // The second account is not asked to update, so the forced flag of the first does not
        // carry over: the dialog opened by callFunction shows its close button, and closing it
        // finishes the screen.
        backend.app("splay-demo-key").requireUpdateInfo = false
        register("player_two", "secret2")
        host.login("player_two", "secret2")
        host.nextScreenIntent() // the banner popup that follows the login
        U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_UPDATE_INFO, null)
        dialog = host.dialogOf(host.nextScreen())
        val close = step<FragmentUpdateInfoS1>().requireView().findViewById<View>(R.id.btn_close)
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        assertTrue(dialog.requireActivity().isFinishing)
    }

    @Test
    fun anOptionalUpdateClosesWithTheBackKey() {
        open()
        assertEquals(View.VISIBLE, step<FragmentUpdateInfoS1>().requireView().findViewById<View>(R.id.btn_close).visibility)
        // An optional update closes on the back key without any toast.
        dialog.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(dialog.requireActivity().isFinishing)
        assertNull(ShadowToast.getLatestToast())
    }
}
