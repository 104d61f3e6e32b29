/*
 * Turns a Facebook share result into calls on the optional listener: cancel and error become
 * onError with a text, and a non-null result becomes onSuccess("Success").
 */
package com.valraren.gamesdk.core

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.valraren.gamesdk.callback.OnPostFacebookListener

internal class SplayGameSDKPostFacebookCallback(
    private var listener: OnPostFacebookListener?
) : FacebookCallback<Sharer.Result> {

    override fun onCancel() {
        listener?.onError("cancel")
    }

    override fun onError(error: FacebookException) {
        listener?.onError("FacebookException $error")
    }

    override fun onSuccess(result: Sharer.Result?) {
        // A null result notifies the listener of nothing, neither success nor error.
        if (result == null)
            return
        listener?.onSuccess("Success")
    }

}
