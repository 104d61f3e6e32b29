/*
 * Pairs a billing response code with a message. The constructor rewrites the message using
 * IabHelper.getResponseDesc, and the success checks read only the code.
 */
package com.valraren.gamesdk.billingv3import

import com.valraren.gamesdk.billingv3.IabHelper

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a `response` code (an integer) and possibly a
 * message (String). You can get those through [response] and [message].
 *
 * @constructor Create an IabResult with a response code and a message
 * @param response The service's response code, found in [IabHelper]
 * @param message A human-readable description of this result
 */
class IabResult
(var response: Int, message: String?) {
    // The constructor parameter of the same name shadows this property, so init must assign
    // through this.message.
    var message: String? = null

    init {
        // The trim drops every char up to and including space, so a message of only spaces or
        // control characters counts as empty and is replaced by the description alone.
        if (message == null || message.trim { it <= ' ' }.length == 0) {
            this.message = IabHelper.getResponseDesc(this.response)
        } else {
            // For example, message "Purchase failed" with response 7 becomes "Purchase failed
            // (response: " plus the description for 7 plus ")".
            this.message = message + " (response: " + IabHelper.getResponseDesc(this.response) + ")"
        }
    }

    /** Returns true if this result was a success (response code 0).  */
    val isSuccess: Boolean
        get() = response == 0

    /** Returns true if this represents a "failure" (non-zero response code).   */
    val isFailure: Boolean
        get() = !isSuccess

    // Prints the rewritten message with the description, not the raw code.
    override fun toString(): String {
        return "IabResult: $message"
    }
}
