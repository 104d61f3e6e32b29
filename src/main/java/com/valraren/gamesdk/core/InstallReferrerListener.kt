/*
 * Reports Google Play install referrer data to analytics once the referrer client connects. The
 * client comes in through a Ref.ObjectRef, and the holder's element is read only when the setup
 * callback fires, so a client stored in it after construction is still seen. On an OK response,
 * the referrer URL and the click and install-begin timestamps go into one map sent as the
 * install_from_GG event, and then the connection is closed; the other matched responses are only
 * logged.
 */
package com.valraren.gamesdk.core

import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.valraren.gamesdk.helper.AnalyticsHelper
import kotlin.jvm.internal.Ref
import java.util.HashMap

class InstallReferrerListener(
    private val referrerClient: Ref.ObjectRef<InstallReferrerClient>
) : InstallReferrerStateListener {

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        // Response codes other than the three matched here, such as DEVELOPER_ERROR, fall through
        // the when with no action.
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                Log.i(InstallReceiver.TAG, "Connection established.")
                // An empty holder throws here, with Kotlin's message for an unset lateinit
                // property, before any referrer data is read.
                val referrerClient = referrerClient.element
                    ?: throw UninitializedPropertyAccessException("lateinit property referrerClient has not been initialized")
                val response: ReferrerDetails = referrerClient.installReferrer
                val referrerUrl: String = response.installReferrer //lay thong tin campaign
                // Both timestamps are in seconds, as the ReferrerDetails getter names state.
                val referrerClickTime: Long = response.referrerClickTimestampSeconds
                val appInstallTime: Long = response.installBeginTimestampSeconds

                // params khong phai la String
                val mapParams: MutableMap<String, Any> = HashMap()
                mapParams["referrerUrl"] = referrerUrl
                mapParams["referrerClickTime"] = referrerClickTime
                mapParams["appInstallTime"] = appInstallTime
                AnalyticsHelper.sendEventInstallFromGG("install_from_GG", mapParams)
                Log.i(InstallReceiver.TAG, "endConnection")
                referrerClient.endConnection()
            }
            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                Log.i(
                    InstallReceiver.TAG,
                    "API not available on the current Play Store app."
                )
            }
            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                Log.i(
                    InstallReceiver.TAG, "Connection couldn't be established."
                )
            }
        }
    }

    override fun onInstallReferrerServiceDisconnected() {

    }


}
