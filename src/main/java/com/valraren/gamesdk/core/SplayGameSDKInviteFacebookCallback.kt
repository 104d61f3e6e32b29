/*
 * Handles the result of a Facebook login started for inviting friends. On success it builds a game
 * request aimed at people who do not use the app yet and shows Facebook's request dialog, whose
 * outcome goes to InviteFacebookSuccessCallback wrapping the same listener. Cancel and error are
 * only logged and never reach the listener.
 */
package com.valraren.gamesdk.core

import android.app.Activity
import android.content.Context
import android.util.Log
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.share.model.GameRequestContent
import com.facebook.share.widget.GameRequestDialog
import com.valraren.gamesdk.callback.OnInviteFacebookListener

internal class SplayGameSDKInviteFacebookCallback(
    private var context: Context,
    private var listener: OnInviteFacebookListener?
) : FacebookCallback<LoginResult> {

    override fun onCancel() {
        Log.e("login_invite_facebook", "user_cancel")
    }

    override fun onError(exception: FacebookException) {
        Log.e("login_invite_facebook", "facebook_error$exception")
    }

    override fun onSuccess(loginResult: LoginResult) {
        val content: GameRequestContent = GameRequestContent.Builder()
            .setMessage("Mời bạn chơi game").setFilters(GameRequestContent.Filters.APP_NON_USERS).build()

        // The context passed in must be an Activity, otherwise this cast throws
        // ClassCastException.
        val requestDialog = GameRequestDialog(context as Activity)

        if (requestDialog.canShow(content)) {
            requestDialog.show(content)
            requestDialog.registerCallback(SplayGameSDK.mFbCallBackManager!!, InviteFacebookSuccessCallback(listener))
        }
    }
}
