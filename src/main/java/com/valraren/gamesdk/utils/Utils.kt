/*
 * Gathers static helpers for the SDK: device and app identity, connectivity, MD5 request
 * signatures, encrypted storage, time and text formatting, and the entry points that open the
 * SDK's dialogs and screens. Most take a nullable Context: some turn null into an empty or false
 * result, while others force it with !! and throw. The signatures hash getDeviceId's value, so
 * they depend on that id staying the same.
 */
package com.valraren.gamesdk.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.util.TypedValue
import androidx.fragment.app.FragmentManager
import com.valraren.gamesdk.AuthenActivity
import com.valraren.gamesdk.IngameButtonDialog
import com.valraren.gamesdk.core.SplaySecuredPrefs
import com.valraren.gamesdk.fragmentsimport.DialogKOL
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.gamesdk.widgets.DialogUpdateInfo
import com.valraren.splay.R
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class Utils {
    companion object {
        private const val TAG = "Utils"

        /**
         * ANDROID_ID, kept in SplayPrefHelper after the first read so it stays the same for the
         * install. A device without one gets a random id once.
         */
        fun getDeviceId(context: Context?): String {
            val pref = SplayPrefHelper.getInstance(context)
            var deviceId = pref.getDeviceId()
            if (deviceId.isNullOrEmpty()) {
                deviceId = Settings.Secure.getString(context!!.contentResolver, Settings.Secure.ANDROID_ID)
                if (deviceId.isNullOrEmpty()) deviceId = UUID.randomUUID().toString()
                // Storing the id keeps every later signature on the same value, even if ANDROID_ID
                // changes later or a fresh random id would differ.
                pref.setDeviceId(deviceId)
            }
            return deviceId
        }

        /**
         * A null context gives null here, so getCarrier and getOperatorName return "" instead of
         * throwing.
         */
        private fun telephony(context: Context?): TelephonyManager? =
            context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

        /** The SIM's operator name, or "" without a SIM. */
        fun getCarrier(context: Context?): String = telephony(context)?.simOperatorName ?: ""

        /** The name of the network the device is registered on, or "". */
        fun getOperatorName(context: Context?): String = telephony(context)?.networkOperatorName ?: ""

        fun getAppVersionName(context: Context?): String? {
            // The !! sits inside the try, so a null context also ends in null after the error is
            // logged; getAgencyId works the same way and returns "".
            return try {
                context!!.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: Exception) {
                Log.e(TAG, "getAppVersionName - Exception = ${e.message}")
                null
            }
        }

        /** The "agency_id" entry of the app's meta-data, or "" when it has none. */
        fun getAgencyId(context: Context?): String {
            return try {
                val metaData: Bundle? = context!!.packageManager
                    .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
                // Bundle.get returns whatever type the manifest value parsed to, so a numeric
                // value such as 12 arrives as an Integer and toString turns it into "12".
                metaData?.get("agency_id")?.toString() ?: ""
            } catch (e: Exception) {
                Log.e(TAG, "getAgencyId - Exception = ${e.message}")
                ""
            }
        }

        @Suppress("DEPRECATION")
        fun isNetworkAvailable(context: Context?): Boolean {
            // A null context and the lack of an active network both give false.
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return cm?.activeNetworkInfo?.isConnected == true
        }

        @Suppress("DEPRECATION")
        fun isWifiConnected(context: Context?): Boolean {
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val info = cm?.activeNetworkInfo
            // Only a connected active network of TYPE_WIFI counts; Wi-Fi that is up but is not the
            // active network gives false.
            return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
        }

        /** Epoch seconds. */
        fun getLocalTime(): Long = System.currentTimeMillis() / 1000

        fun generateHashMD5(text: String): String {
            val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            // %02x prints a Byte unsigned in two digits, so 10 gives "0a" and -1 gives "ff", and
            // the 16-byte digest becomes 32 lowercase hex characters.
            return digest.joinToString("") { "%02x".format(it) }
        }

        /* The request signatures: MD5 over the device id, then the named values in order. */

        fun getSignDevice(context: Context?, apiKey: String, time: String): String =
            generateHashMD5(getDeviceId(context) + apiKey + time)

        fun getSignUserInfo(context: Context?, apiKey: String, mobile: String): String =
            generateHashMD5(getDeviceId(context) + apiKey + mobile)

        fun getSignAuthenOTP(context: Context?, apiKey: String, otp: String, requestId: String): String =
            generateHashMD5(getDeviceId(context) + apiKey + otp + requestId)

        fun getSignUpdateInfo(context: Context?, apiKey: String): String =
            generateHashMD5(getDeviceId(context) + apiKey)

        /**
         * Unlike the others, this leaves the device id out. time is appended as its decimal
         * digits, so userId "7", userName "ab" and time 100 hash "7ab100".
         */
        fun getSignatureKOLToServerVTC(userId: String, userName: String, time: Long): String =
            generateHashMD5(userId + userName + time)

        /** Stores value under key in the encrypted preferences. */
        fun encrypt(key: String, value: String, context: Context?) {
            SplaySecuredPrefs(context!!).edit().putString(key, value).commit()
        }

        /** The value stored by encrypt under key, or "" when there is none. */
        fun decrypt(key: String, context: Context?): String {
            // The elvis also turns a null from getString into "".
            return SplaySecuredPrefs(context!!).getString(key, "") ?: ""
        }

        /** Time left until an event that ends at endSeconds (epoch seconds), as text in context's language. */
        fun getTimeSuKien(context: Context, endSeconds: Long): String {
            val left = endSeconds - getLocalTime()
            val res = context.resources
            // A left of 90000 s gives 1 day and 7200 s gives 2 hours, both truncated. Minutes
            // round up, so 61 s shows 2 and 1 s shows 1, never 0.
            return when {
                left <= 0 -> res.getString(R.string.event_ended)
                left >= 86400 -> (left / 86400).toInt().let { res.getQuantityString(R.plurals.event_days_left, it, it) }
                left >= 3600 -> (left / 3600).toInt().let { res.getQuantityString(R.plurals.event_hours_left, it, it) }
                else -> ((left + 59) / 60).toInt().let { res.getQuantityString(R.plurals.event_minutes_left, it, it) }
            }
        }

        /**
         * Takes milliseconds, so the epoch-second dates of Tintuc and DetailTinTuc must be
         * multiplied by 1000 first. The pattern uses the default time zone, and Locale.US keeps
         * the digits ASCII.
         */
        fun getDateForDetail(millis: Long): String =
            SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(Date(millis))

        /**
         * toInt truncates, so 10 dp at density 1.5 gives 15 and 3 dp at density 1.5 gives 4.
         */
        fun convertDPToPixels(context: Context, dp: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

        /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
        fun getScreenOrientation(activity: Activity): Int = activity.resources.configuration.orientation

        /** An error text cut down to a short lower-case label for analytics. */
        fun standardizeLog(text: String?): String? {
            if (text == null) return null
            // Lower-casing first keeps ASCII letters out of the regex's reach. "  Connection
            // Error: Timeout! " becomes "connection_error_timeout" once the trailing "_" is
            // trimmed, and results are cut to 100 characters.
            return text.trim().lowercase(Locale.US).replace(Regex("[^a-z0-9]+"), "_").trim('_').take(100)
        }

        fun showDialog(type: String, fragmentManager: FragmentManager) {
            IngameButtonDialog.newInstance(type).show(fragmentManager, IngameButtonDialog.TAG)
        }

        /** Not cancelable: its close button and its back handling are the dialog's only ways out. */
        fun showDialogUpdateInfo(context: Context?, fragmentManager: FragmentManager) {
            DialogUpdateInfo().apply { isCancelable = false }.show(fragmentManager, "DialogUpdateInfo")
        }

        fun showDialogKol(context: Context?, fragmentManager: FragmentManager) {
            DialogKOL().show(fragmentManager, "DialogKOL")
        }

        /** Opens the banner popup that follows a login. */
        fun showPopupWhenLoginSuccess(context: Context?) {
            // context!! throws on null; the type_dialog_frag extra selects which screen
            // AuthenActivity shows.
            val intent = AuthenActivity.screenIntent(context!!, AuthenActivity.SCREEN_DIALOG_SDK)
            intent.putExtra("type_dialog_frag", "frag_show_image_login")
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
            // Android throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
