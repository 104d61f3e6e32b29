/*
 * Receives attribution callbacks from the AppsFlyer SDK and only writes them to the log under
 * SplayGameSDK.TAG. Open-attribution and conversion data get one debug line per key and value, and
 * either failure logs its error text; nothing is stored or forwarded.
 */
package com.valraren.gamesdk.core

import android.util.Log
import com.appsflyer.AppsFlyerConversionListener

class SplayGameSDKAttributionListener: AppsFlyerConversionListener {
    override fun onAppOpenAttribution(attribute: Map<String, String>?) {
        attribute?.forEach {
            Log.d(SplayGameSDK.TAG,"onAppOpen_attribute: ${it.key} = ${it.value}")
        }
    }

    override fun onAttributionFailure(error: String?) {
        Log.e(SplayGameSDK.TAG,"error onAttributionFailure :  $error")
    }

    override fun onConversionDataFail(error: String?) {
        Log.d(SplayGameSDK.TAG,"onInstallConversionFailure:  $error")
    }

    override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
        data?.forEach {
            Log.d(SplayGameSDK.TAG,"onInstallConversionDataLoaded: ${it.key} = ${it.value}")
        }
    }
}
