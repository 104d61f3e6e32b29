/*
 * A cancelled request dialog also arrives through onError, as InviteFacebookSuccessCallback
 * reports it.
 */
package com.valraren.gamesdk.callback

/**
 * Result of a Facebook game invite: the request id on success, or the reason it failed.
 */
interface OnInviteFacebookListener {
    fun onSuccess(requestId: String)

    fun onError(message: String)
}
