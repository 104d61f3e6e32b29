/*
 * Feeds Facebook share results straight into SplayGameSDKPostFacebookCallback and checks the
 * messages its listener hears. It then drives share and invite through U8SDK and checks that each
 * opens a Facebook screen for a result. A cancelled login result, passed to the game's
 * onActivityResult, must be logged as the invite's user cancel.
 */
package com.valraren.gamesdk

import android.Manifest
import android.app.Activity
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.u8.sdk.SplaySDK
import com.u8.sdk.U8SDK
import com.valraren.gamesdk.callback.OnInviteFacebookListener
import com.valraren.gamesdk.callback.OnPostFacebookListener
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.gamesdk.core.SplayGameSDKPostFacebookCallback
import com.valraren.standin.HostDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

/** Facebook share and invite: their callbacks reach the SDK's listeners. */
class FacebookTest : SplayTestBase() {
    /**
     * Each listener call is recorded as its kind and message, in order.
     */
    private val heard = mutableListOf<String>()

    private val listener = object : OnPostFacebookListener, OnInviteFacebookListener {
        override fun onSuccess(message: String) { heard += "success $message" }
        override fun onError(message: String) { heard += "error $message" }
    }

    @Test
    fun shareCallbackTellsItsListener() {
        val callback = SplayGameSDKPostFacebookCallback(listener)
        callback.onSuccess(Sharer.Result("post-1"))
        callback.onSuccess(null)
        callback.onCancel()
        callback.onError(FacebookException("boom"))
        // Four calls leave three entries because onSuccess(null) adds nothing; a cancel reports
        // "cancel", and an error reports its class name and message.
        assertEquals(listOf("success Success", "error cancel", "error FacebookException boom"), heard)
        // A share started without a listener succeeds quietly.
        SplayGameSDKPostFacebookCallback(null).onSuccess(Sharer.Result("post-2"))
    }

    /** The Facebook screen a call started for a result (Facebook's screens can't run here). */
    private fun facebookScreen(host: HostDriver): ShadowActivity.IntentForResult {
        val started = shadowOf(host.game).nextStartedActivityForResult
        assertTrue(started.intent.component!!.className.startsWith("com.facebook."))
        assertNotNull(SplayGameSDK.mFbCallBackManager)
        return started
    }

    @Test
    fun shareAndInviteOpenFacebookAndTheInviteHearsTheCancel() {
        // Android grants the manifest's normal permissions at install; Robolectric leaves it to the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        val host = HostDriver.startGame()
        U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_FACEBOOK_SHARE, "https://services.example/game/1001")
        facebookScreen(host)
        U8SDK.getInstance().user.callFunction(SplaySDK.FUNCTION_FACEBOOK_INVITE, null)
        // The invite first opens a Facebook login screen, and that screen's request code is reused
        // below.
        val login = facebookScreen(host)
        // onActivityResult is protected, so reflection delivers the cancel with the login's own
        // request code.
        ReflectionHelpers.callInstanceMethod<Unit>(host.game, "onActivityResult",
            ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, login.requestCode),
            ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, Activity.RESULT_CANCELED),
            ReflectionHelpers.ClassParameter.from(android.content.Intent::class.java, null))
        idleUntil { true }
        // The cancel is checked through the user_cancel entry logged under login_invite_facebook.
        assertTrue(ShadowLog.getLogsForTag("login_invite_facebook").any { it.msg == "user_cancel" })
    }
}
