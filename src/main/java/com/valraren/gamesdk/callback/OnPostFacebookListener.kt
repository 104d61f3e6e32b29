/*
 * Both outcomes carry only a message text; SplaySDK's FacebookResultLog logs them.
 */
package com.valraren.gamesdk.callback

/**
 * Result of a Facebook share.
 */
interface OnPostFacebookListener {
    fun onSuccess(message: String)

    fun onError(message: String)
}
