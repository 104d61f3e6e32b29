/*
 * Sets up process-wide SDK state when the app starts. It reads a push key from the manifest
 * meta-data, stores it in SplayPrefHelper and starts OneSignal with it. It applies the
 * LocaleManager locale to the base context and again on each configuration change. It also
 * registers a lifecycle observer with ProcessLifecycleOwner, which callers then query for
 * foreground state or give an AppStateListener through this class. Because it is open, it can be
 * subclassed as the host app's Application class.
 */
package com.valraren.gamesdk

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.text.TextUtils
import android.util.Log
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.onesignal.OneSignal
import com.valraren.gamesdk.callback.AppStateListener
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.gamesdk.utils.AppLifecycleObserver
import com.valraren.gamesdk.utils.LocaleManager

@Keep
open class SplayApplication : MultiDexApplication() {

    private val TAG = "SplayApplication"

    private fun setUpOneSignalAppId() {
            var onesignalId = ""
            try {
                // Without GET_META_DATA, metaData would stay null and the push setup would be
                // skipped.
                val ai = this.packageManager.getApplicationInfo(this.packageName, PackageManager.GET_META_DATA)
                val info = ai.metaData
                if (info != null) {
                    // A missing key makes getString return null and the !! throw; the outer
                    // NullPointerException catch then leaves the id empty.
                    onesignalId = info.getString("onesignal_app_id")!!
                    try {
                        // A null helper is caught here, so the id still reaches OneSignal even
                        // when it could not be stored.
                        val helper = SplayPrefHelper.getInstance(applicationContext)!!
                        helper.setOnesignal_key(onesignalId)
                    } catch (e: NullPointerException) {
                        Log.e(TAG, "Cant to load meta-data, NullPointer: ${e.message}")
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                onesignalId = ""
                Log.e(TAG, "Cant load meta-data, NameNotFound: ${e.message}")
            } catch (e: NullPointerException) {
                onesignalId = ""
                Log.e(TAG, "Cant to load meta-data, NullPointer: ${e.message}")
            }
            Log.i(TAG, "onesignal_app_id = $onesignalId")
            // OneSignal is started, given the id and asked to prompt for push permission only when
            // an id was found; otherwise push stays off.
            if (!TextUtils.isEmpty(onesignalId)) {
                OneSignal.initWithContext(this@SplayApplication)
                OneSignal.setAppId(onesignalId)
                OneSignal.promptForPushNotifications()
            } else {
                Log.e(TAG, "onesignal_app_id not exist")
            }
    }

    override fun attachBaseContext(base: Context) {
        // Wrapping the base context here means resources resolved through the application use the
        // locale chosen by LocaleManager from the start.
        super.attachBaseContext(LocaleManager.setLocale(base))
    }

    fun isAppInForeground(): Boolean {
        return appLifecycleObserver.isAppInForeground()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // update config
        LocaleManager.setLocale(this)

        // Only logged; the locale actually applied comes from the LocaleManager call above.
        val lang = newConfig.locale.language
        Log.d(TAG, "onConfigurationChanged: $lang")
    }

    /**
     * Created with the instance, before onCreate, so isAppInForeground and setAppStateListener can
     * be called at any time. The observer receives events only after onCreate registers it.
     */
    val appLifecycleObserver = AppLifecycleObserver()

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "SplayApplication")
        setUpOneSignalAppId()

        // Registered with the process lifecycle, so it sees the whole app moving to the foreground
        // or background rather than single activities.
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)
    }

    fun setAppStateListener(listener: AppStateListener) {
        appLifecycleObserver.setListener(listener)
    }

}
