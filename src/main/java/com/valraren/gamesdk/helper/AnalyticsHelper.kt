/*
 * Wraps each event's fields in a JSONObject and passes it, with the remembered context, to
 * SplayNetworkHelper.
 */
package com.valraren.gamesdk.helper

import android.app.Activity
import android.content.Context
import org.json.JSONObject

/**
 * The SDK's analytics events. Each one goes to ThinkingData through
 * SplayNetworkHelper.sendEventThinkingData, which sends only the events the tracking partners
 * asked for.
 */
object AnalyticsHelper {
    /**
     * Holds the application context rather than an activity, so no activity is kept alive. It
     * stays null until some call supplies a context.
     */
    private var context: Context? = null

    fun prepareAnalytics(context: Context?) {
        // A null argument leaves the earlier context in place.
        if (context != null) this.context = context.applicationContext
    }

    fun sendEvent(category: String, action: String, label: String) {
        send(category, JSONObject().put("action", action).put("label", label))
    }

    fun sendScreenView(activity: Activity?, screenName: String) {
        prepareAnalytics(activity)
        send("screen_view", JSONObject().put("screen_name", screenName))
    }

    fun sendEventInstallFromGG(eventName: String, params: Map<String, Any>) {
        send(eventName, JSONObject(params))
    }

    private fun send(eventName: String, data: JSONObject) {
        SplayNetworkHelper.getInstance()!!.sendEventThinkingData(eventName, data, context)
    }
}
