/*
 * Turns a billing response code into "code:text" for logs, choosing the store's table or the
 * helper's table by the code's range.
 */
package com.valraren.gamesdk.billingv3

/**
 * Texts of the in-app billing response codes. Codes from 0 up are the store's; codes at or below
 * IABHELPER_ERROR_BASE are this helper's own errors.
 */
class IabHelper {
    companion object {
        const val IABHELPER_ERROR_BASE = -1000

        private val storeMessages = arrayOf(
            "OK", "User Canceled", "Service Unavailable", "Billing Unavailable", "Item unavailable",
            "Developer Error", "Error", "Item Already Owned", "Item not owned"
        )

        private val helperMessages = arrayOf(
            "OK", "Remote exception during initialization", "Bad response received",
            "Purchase signature verification failed", "Send intent failed", "User cancelled",
            "Unknown purchase response", "Missing token", "Unknown error", "Subscriptions not available",
            "Invalid consumption attempt"
        )

        fun getResponseDesc(code: Int): String {
            if (code <= IABHELPER_ERROR_BASE) {
                // Helper codes count down from the base: -1003 gives index 3, which yields
                // "-1003:Purchase signature verification failed"; -1011 and lower run past the
                // table.
                val index = IABHELPER_ERROR_BASE - code
                return if (index < helperMessages.size) "$code:${helperMessages[index]}" else "$code:Unknown IAB Helper Error"
            }
            // Codes 0 to 8 index the store table, so 7 gives "7:Item Already Owned"; others, such
            // as -5 or 9, give "code:Unknown".
            return if (code in storeMessages.indices) "$code:${storeMessages[code]}" else "$code:Unknown"
        }
    }
}
