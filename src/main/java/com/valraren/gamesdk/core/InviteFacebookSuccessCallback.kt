/*
 * Adapts the game request dialog's Facebook callback to OnInviteFacebookListener; with a null
 * listener, every outcome does nothing.
 */
package com.valraren.gamesdk.core

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.widget.GameRequestDialog
import com.valraren.gamesdk.callback.OnInviteFacebookListener

/**
 * Tells the listener how the game request dialog ended.
 */
internal class InviteFacebookSuccessCallback(
    private val listener: OnInviteFacebookListener?
) : FacebookCallback<GameRequestDialog.Result> {

    override fun onSuccess(result: GameRequestDialog.Result) {
        listener?.onSuccess(result.requestId)
    }

    override fun onCancel() {
        // A cancel arrives as the error text cancel, so a listener can tell it apart only by that
        // message.
        listener?.onError("cancel")
    }

    override fun onError(error: FacebookException) {
        listener?.onError("FacebookException $error")
    }
}
