/*
 * Turns the install broadcast into an install-referrer query. Analytics is prepared first, then a
 * referrer client connects and hands the result to InstallReferrerListener.
 */
package com.valraren.gamesdk.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.valraren.gamesdk.helper.AnalyticsHelper
import kotlin.jvm.internal.Ref

/**
 * Receives the install-referrer broadcast and asks the Play install referrer service for the
 * campaign; InstallReferrerListener reports it.
 */
class InstallReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "InstallReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.i(TAG, "onReceive ${intent.action}")
        AnalyticsHelper.prepareAnalytics(context)
        // The client sits in a holder, so InstallReferrerListener gets the same client that opened
        // the connection.
        val referrerClient = Ref.ObjectRef<InstallReferrerClient>()
        referrerClient.element = InstallReferrerClient.newBuilder(context).build()
        referrerClient.element.startConnection(InstallReferrerListener(referrerClient))
    }
}
