package com.valraren.gamesdk.helper

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import cn.thinkingdata.analytics.TDAnalytics

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.valraren.gamesdk.core.SplayHelper
import com.valraren.gamesdk.core.SplayJsonRequest
import com.valraren.gamesdk.utils.Constants
import com.valraren.gamesdk.utils.LocaleManager
import com.valraren.gamesdk.utils.Utils
import com.valraren.splay.BuildConfig
import com.valraren.splay.R

import java.io.IOException
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONArray
import org.json.JSONObject

/**
 * getInstance hands out one lazily created instance, so callers that use it share these fields.
 * requestQueue lives in the companion and is shared by every instance, including any built with
 * the public constructor.
 */
class SplayNetworkHelper {
    /**
     * Per-attempt socket timeout in milliseconds, used by every request except savePurchase and
     * uploadImage, which pass 30000. With Volley's DEFAULT_MAX_RETRIES of 1 and backoff multiplier
     * 1, a first attempt that times out after 10000 ms is retried once with 10000 + 10000 × 1 =
     * 20000 ms. A request can therefore take about 30 s before its error listener fires.
     */
    private val MY_SOCKET_TIMEOUT_MS = 10000
    /**
     * Base URL that account, billing and app-config paths are appended to. init sets it only when
     * manifest meta-data exists, and getRemoteConfiguration's callback may replace it with the
     * backup host. While it is null, String.format writes the text "null" in its place, giving
     * URLs such as "null/accountapiv4/server/login?api_key=…".
     */
    private var apiDomain: String? = null
    /**
     * Context stored by init and used for device id, carrier, app version, string resources and
     * toasts. Methods that dereference it with !! throw NullPointerException if init has not run.
     */
    private var context: Context? = null
    /**
     * Key chosen by init from the sandbox or production argument. It goes into query strings,
     * bodies and the sign helpers. The sign helpers are called with apiKey!!, so the signed
     * builders throw while it is null, for example when init found no meta-data bundle.
     */
    private var apiKey: String? = null
    /**
     * Supplies stored user id, user name, access token, advertising id and service id. Most
     * builders read it with !!, which throws before init; getLoginParams, getRegisterParams and
     * getRemoteConfigurationParams use ?. instead.
     */
    private var splayPreferenceHelper: SplayPrefHelper? = null
    /**
     * Read from the boolean "sandbox" meta-data entry; a missing entry reads as false, which
     * selects the production key and host.
     */
    private var isSandboxMode: Boolean = false
    private var apiBetaDomain: String? = null
    /**
     * Sent as agency_id. init keeps an existing non-empty value; otherwise it takes the id saved
     * in preferences, and if that is empty too, the one from Utils.getAgencyId.
     */
    private var splayAgencyId: String? = null
    /**
     * Sent as local_agency_id. init always overwrites it with Utils.getAgencyId, so it differs
     * from splayAgencyId whenever preferences hold a different agency id.
     */
    private var clientAgencyId: String? = null
    /**
     * Read once in init from LocaleManager. Builders add it as lang only when it is non-empty, so
     * a later locale change reaches requests only after init runs again.
     */
    private var language: String? = null

    companion object {
        const val maxAttempt = 10

        private const val TAG = "SplayNetworkHelper"

        /**
         * Single Volley queue shared by all instances; init and loginGoogle fill it from
         * VolleyHelper. Methods that call requestQueue!!.add throw NullPointerException while it
         * is null, whereas getInAppProduct uses ?. and then sends nothing.
         */
        private var requestQueue: RequestQueue? = null

        private var defaultInstance: SplayNetworkHelper? = null

        /**
         * Double-checked creation under the class lock, so two threads racing on the first call
         * still get one object. The first call returns an instance that init has not configured
         * yet.
         */
        fun getInstance(): SplayNetworkHelper? {
            if (defaultInstance == null) {
                synchronized(SplayNetworkHelper::class.java) {
                    if (defaultInstance == null) {
                        defaultInstance =
                            SplayNetworkHelper()
                    }
                }
            }
            return defaultInstance
        }

        fun getRequestQueue(): RequestQueue? {
            return requestQueue
        }

        /**
         * Replaces the queue for every instance at once. Requests already added stay on the old
         * queue, and cancelRequests only reaches the current one.
         */
        protected fun setRequestQueue(queue: RequestQueue?) {
            requestQueue = queue
        }
    }

    /**
     * One-method callback through which apiDomainTask hands the chosen domain back to
     * getRemoteConfiguration. It runs on the main thread from onPostExecute, and only with a
     * non-empty domain.
     */
    private interface ApiDomainInterface {
        fun callback(defaultApiDomain: String?)
    }

    /**
     * Inner class, so doInBackground can call this instance's getApiDomain, which needs the stored
     * context. The domain to probe is captured when the task is built, so a later change to
     * apiDomain does not affect a probe already running.
     */
    private inner class apiDomainTask(
        private val listener: ApiDomainInterface,
        private val defaultDomain: String?
    ) : AsyncTask<Void?, Void?, String?>() {

        /**
         * Runs off the main thread because isReachable makes blocking HTTP connections. Two probes
         * of up to 3 s connect plus 3 s read each mean a result can take about 12 s to arrive.
         */
        override fun doInBackground(vararg urls: Void?): String? {
            return getApiDomain(defaultDomain)
        }

        /**
         * AsyncTask calls this on the main thread with the value from doInBackground, so the
         * listener may touch UI-bound objects directly.
         */
        override fun onPostExecute(result: String?) {
            Log.i(TAG, "result = $result")
            // Both an empty string, which getApiDomain returns when neither host answers, and null
            // skip the callback. In that case getRemoteConfiguration queues no request and neither
            // of its listeners is called.
            if (!TextUtils.isEmpty(result)) {
                Log.i(TAG, "request callback ")
                listener.callback(result)
            }

        }

    }

    // Falls back to the backup domain when the default one cannot be reached
    private fun getApiDomain(defaultApiDomain: String?): String? {
        var apiDomain = defaultApiDomain
        Log.i(TAG, "getApiDomain")
        // Cases: the default host answers 200 and is returned unchanged; the default fails but the
        // backup answers 200 and the backup is returned; both fail and "" is returned. A null
        // default always fails the first probe.
        if (!isReachable(context, apiDomain)) {
            if (!isReachable(context, "https://graph-backup.example")) {
                return ""
            }
            apiDomain = "https://graph-backup.example"
        }
        Log.i(TAG, "defaultApiDomain = $apiDomain")
        return apiDomain
    }

    /**
     * Returns true only when there is an active, connected network and the URL answers HTTP 200.
     * With no network it returns false without opening any connection.
     */
    private fun isReachable(context: Context?, defaultApiDomain: String?): Boolean {
        // init must have stored a context. This !! sits outside the try below, so its
        // NullPointerException is not caught by this method.
        val connectivityManager =
            context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        var reachable = false
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            try {
                // A null or malformed domain makes URL() throw MalformedURLException, which is an
                // IOException. It is logged and reachable stays false.
                val connection = URL(defaultApiDomain).openConnection() as HttpURLConnection
                connection.setRequestProperty("User-Agent", "Android Application")
                // 3000 ms each for connect and read keeps one probe near 6 s at most, so the
                // background task cannot hang for long on a dead host.
                connection.connectTimeout = 3000
                connection.readTimeout = 3000
                connection.connect()
                // Only status 200 counts. For example, 204 or 503 leaves reachable false, and that
                // host is treated as down.
                if (connection.responseCode == 200) {
                    reachable = true
                }
                connection.disconnect()
            } catch (e: IOException) {
                Log.e(TAG, "IOException " + e.message)
            } catch (e: NullPointerException) {
                Log.e(TAG, "NullPointerException " + e.message)
            } catch (e: IllegalStateException) {
                Log.e(TAG, "IllegalStateException " + e.message)
            } catch (e: Exception) {
                Log.e(TAG, "Exception " + e.message)
            }
        }
        return reachable
    }

    /**
     * Body for getPartnerLogin, typed Any? to match that request's constructor. The caller's sign
     * and clientId pass through unchanged next to the fixed deviceOs "android".
     */
    private fun getPartnerLoginParams(
        sign: String,
        clientId: String
    ): Map<String, Any?> {
        val params = HashMap<String, Any?>()
        params["clientId"] = clientId
        params["deviceOs"] = "android"
        params["sign"] = sign
        return params
    }

    /**
     * Shared by login and guestLogin. Credentials are added only when non-empty, so guestLogin's
     * ("", "") yields a body with only device, version, agency, tracking and lang fields.
     */
    private fun getLoginParams(
        username: String,
        password: String
    ): Map<String, String?> {
        val params = HashMap<String, String?>()
        if (!TextUtils.isEmpty(username)) {
            params["username"] =
                username
        }
        if (!TextUtils.isEmpty(password)) {
            params["password"] =
                password
        }

        // Device identity fields sent with every login. The same device_id, device_os and
        // device_os_version trio recurs across the account builders so the server can tie calls to
        // one device.
        params["device_id"] =
            Utils.getDeviceId(context)
        params["device_os"] =
            "android"
        params["device_os_version"] =
            Constants.OS_VERSION
        params["carrier"] =
            Utils.getCarrier(
                context
            )
        params["client_version"] =
            Utils.getAppVersionName(context)
        // TextUtils.isEmpty is true for both null and "", so a missing agency id leaves the key
        // out entirely instead of sending an empty value.
        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }
        // With a null preference helper, tracking_id is skipped rather than throwing, unlike the
        // builders that call splayPreferenceHelper!!.
        splayPreferenceHelper?.let {
            params["tracking_id"] =
                it.getGoogleAdvertising()
        }

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */
        return params
    }

    /**
     * Body for registerByUsername. Unlike getLoginParams, username and password are always put,
     * even when empty, and carrier and client_version are not sent.
     */
    private fun getRegisterParams(
        username: String,
        password: String
    ): Map<String, String?> {
        val params = HashMap<String, String?>()
        params["username"] = username
        params["password"] = password

        // The device id is computed here and again for the log line below; both calls go through
        // Utils.getDeviceId.
        params["device_id"] =
            Utils.getDeviceId(context)
        Log.i(TAG, "device_id = ${Utils.getDeviceId(context)}")
        params["device_os"] =
            "android"
        params["device_os_version"] =
            Constants.OS_VERSION
        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
            Log.i(TAG, "splayAgencyId = ${splayAgencyId}")
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
            Log.i(TAG, "clientAgencyId = ${clientAgencyId}")
        }
        splayPreferenceHelper?.let {
            params["tracking_id"] =
                it.getGoogleAdvertising()
        }

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */
        return params
    }

    /**
     * Body for bindAccount. Each of user_id, username, password and email is sent only when
     * non-empty, so passing "" for password and email binds just a username. tracking_id uses
     * splayPreferenceHelper!!, which throws before init.
     */
    private fun getUpdateQuickLoginParams(
        userid: String,
        username: String,
        password: String,
        email: String
    ): Map<String, String?> {
        val params = HashMap<String, String?>()

        if (!TextUtils.isEmpty(userid)) {
            params["user_id"] =
                userid
        }
        if (!TextUtils.isEmpty(username)) {
            params["username"] =
                username
        }
        if (!TextUtils.isEmpty(password)) {
            params["password"] =
                password
        }
        if (!TextUtils.isEmpty(email)) {
            params["email"] = email
        }

        params["device_id"] =
            Utils.getDeviceId(context)
        params["device_os"] =
            "android"
        params["device_os_version"] =
            Constants.OS_VERSION
        params["carrier"] =
            Utils.getCarrier(
                context
            )
        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }
        params["tracking_id"] =
            splayPreferenceHelper!!.getGoogleAdvertising()

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    /**
     * Body for registerByMobile. mobile and password are put exactly as given, even when empty.
     * This body has no carrier or client_version, unlike the login bodies.
     */
    private fun getRegisterMobileParams(
        mobile: String,
        password: String
    ): Map<String, String?> {
        val params = HashMap<String, String?>()
        params["mobile"] =
            mobile
        params["password"] =
            password
        params["device_id"] =
            Utils.getDeviceId(context)
        params["device_os"] =
            "android"
        params["device_os_version"] =
            Constants.OS_VERSION

        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }
        params["tracking_id"] =
            splayPreferenceHelper!!.getGoogleAdvertising()

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }


    /**
     * Body for activeMobileRegister: the fields of getRegisterMobileParams plus the caller's otp,
     * again with tracking_id taken through splayPreferenceHelper!!.
     */
    private fun getActiveMobileRegisterParams(
        mobile: String,
        password: String,
        countryCode: String,
        otp: String
    ): Map<String, String?> {
        val params = HashMap<String, String?>()
        params["mobile"] =
            mobile
        params["password"] =
            password
        params["device_id"] =
            Utils.getDeviceId(context)
        params["device_os"] =
            "android"
        params["device_os_version"] =
            Constants.OS_VERSION
        params["otp"] = otp
        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }
        params["tracking_id"] =
            splayPreferenceHelper!!.getGoogleAdvertising()

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    /**
     * Body for resetPassByEmail: username with agency, tracking and lang only. No device fields
     * are sent for an email reset.
     */
    private fun getResetPassByEmailParams(username: String): Map<String, String?> {
        val params = HashMap<String, String?>()
        params["username"] = username
        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }
        params["tracking_id"] =
            splayPreferenceHelper!!.getGoogleAdvertising()

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    /**
     * Body for deleteUser: agency_id, access_token, device_id, device_os and lang. It has no
     * local_agency_id or tracking_id, so it does not need the preference helper.
     */
    private fun getDeleteUserParams(access_token: String): Map<String, String?> {
        val params = HashMap<String, String?>()
        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        params["access_token"] = access_token
        params["device_id"] =
            Utils.getDeviceId(context)
        params["device_os"] =
            "android"

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    /**
     * Body for deleteUserByMobile: the access token, step "2", the caller's otp and the lastDigits
     * value under hidemobile. No device id is sent here.
     */
    private fun getDeleteUserByMobileParams(
        access_token: String,
        otp: String,
        lastDigits: String
    ): Map<String, String?> {
        val params = HashMap<String, String?>()
        params["access_token"] = access_token
        params["step"] = "2"
        params["otp"] = otp
        params["hidemobile"] = lastDigits
        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }
        params["tracking_id"] =
            splayPreferenceHelper!!.getGoogleAdvertising()

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    /**
     * Builds the same keys and values as getDeleteUserParams. The two bodies differ only in the
     * endpoint they are posted to.
     */
    private fun getDeleteUserByEmailParams(access_token: String): Map<String, String?> {
        val params = HashMap<String, String?>()
        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        params["access_token"] = access_token
        params["device_id"] =
            Utils.getDeviceId(context)
        params["device_os"] =
            "android"

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    /**
     * username is nullable and left out when null or empty. For example, checkUserInfo with ""
     * posts only agency, tracking and lang fields.
     */
    private fun getCheckInfoParams(username: String?): Map<String, String?> {
        val params = HashMap<String, String?>()
        if (!TextUtils.isEmpty(username)) {
            params["username"] =
                username
        }
        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }

        params["tracking_id"] =
            splayPreferenceHelper!!.getGoogleAdvertising()

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    /**
     * Signed body for checkDevice. It needs apiKey, a context, a preference helper and a user
     * name, so it throws if any of these is missing before init.
     */
    private fun getCheckDeviceParams(): Map<String, String?> {
        val params = HashMap<String, String?>()

        Log.i(TAG, "Utils.Companion.getDeviceId(context) = ${Utils.getDeviceId(context)}")
        params["device_id"] =
            Utils.getDeviceId(context)
        params["client_version"] =
            Utils.getAppVersionName(context)
        // The build's version code. It is not read from R.string.sdk_version as in
        // trackingInfoParams, so the two reported SDK versions can differ.
        params["sdk_version"] =
            BuildConfig.VERSION_CODE.toString()

        // A second helper, fetched through SplayPrefHelper.getInstance(context)!!, supplies
        // username. This throws if getInstance returns null, even when the stored field is set.
        val prefHelper =
            SplayPrefHelper.getInstance(context)!!
        params["username"] = prefHelper.getUserName()

        params["tracking_id"] =
            splayPreferenceHelper!!.getGoogleAdvertising()
        // One timestamp string is used for both request_id and the sign. Reading getLocalTime
        // separately for each could make the two disagree, so keep them as one value.
        val timeStamp = Utils.getLocalTime().toString()
        params["request_id"] = timeStamp
        // apiKey!! requires init to have found meta-data. The sign is computed from the context,
        // the key and the same timestamp sent as request_id.
        params["sign"] =
            Utils.getSignDevice(context, apiKey!!, timeStamp)
        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    /**
     * Step 1 of the mobile password reset: username plus the caller's lastDigit under hidemobile,
     * with step "1" telling the shared endpoint which stage this is.
     */
    private fun getCheckLastDigitsMobileParams(
        username: String,
        lastDigit: String
    ): Map<String, String?> {
        val params = HashMap<String, String?>()
        params["username"] = username
        params["step"] = "1"
        params["hidemobile"] = lastDigit
        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }
        params["tracking_id"] =
            splayPreferenceHelper!!.getGoogleAdvertising()

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    /**
     * Step 2: the same username and hidemobile as step 1 plus the otp, with step "2".
     * checkOTPInResetPass uses this three-argument overload.
     */
    private fun getCheckOTPInResetPassParams(
        username: String,
        otp: String,
        lastDigits: String
    ): Map<String, String?> {
        val params = HashMap<String, String?>()
        params["username"] = username
        params["step"] = "2"
        params["otp"] = otp
        params["hidemobile"] = lastDigits
        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }
        params["tracking_id"] =
            splayPreferenceHelper!!.getGoogleAdvertising()

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    /**
     * Step 3, chosen over the step-2 overload by the extra newPassword argument. It repeats otp
     * and hidemobile from the earlier steps and adds new_password with step "3".
     */
    private fun getCheckOTPInResetPassParams(
        username: String,
        otp: String,
        lastDigits: String,
        newPassword: String
    ): Map<String, String?> {
        val params = HashMap<String, String?>()
        params["username"] = username
        params["step"] = "3"
        params["otp"] = otp
        params["hidemobile"] = lastDigits
        params["new_password"] = newPassword
        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }
        params["tracking_id"] =
            splayPreferenceHelper!!.getGoogleAdvertising()

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    /**
     * Event body for sendDataToVTCServer. It is typed Any? so wifi stays a Boolean and eventValue
     * can be a nested JSONObject built from the caller's map. A null map leaves eventValue out.
     */
    private fun getDataToVTCServerParams(
        url: String,
        eventName: String,
        isFirstLogin: Boolean,
        param: Map<String, Any?>?
    ): Map<String, Any?> {
        val params = HashMap<String, Any?>()
        params["clientIp"] =
            splayPreferenceHelper!!.getClientIp()
        params["platform"] = "android"
        if (param != null) params["eventValue"] = JSONObject(param)
        params["wifi"] =
            Utils.isWifiConnected(context)
        params["operatorName"] =
            Utils.getOperatorName(context)
        params["carrier"] =
            Utils.getCarrier(context)
        // The target URL is echoed in the body under the key orignalUrl, spelled as it stands.
        params["orignalUrl"] = url
        params["deviceType"] = Build.MODEL
        params["osVersion"] = Build.VERSION.RELEASE
        // System.getProperty returns null when http.agent is unset, and that null is stored as the
        // value.
        params["userAgent"] =
            System.getProperty("http.agent")
        // httpReferrer and deepLink are always sent as empty strings, so the keys are present with
        // no content.
        params["httpReferrer"] = ""
        params["advertisingId"] =
            splayPreferenceHelper!!.getGoogleAdvertising()
        // When isFirstLogin is true, accountId and accountName are left out; otherwise both come
        // from stored preferences.
        if (!isFirstLogin) {
            params["accountId"] =
                splayPreferenceHelper!!.getUserId()
            params["accountName"] =
                splayPreferenceHelper!!.getUserName()
        }
        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        params["deepLink"] = ""
        params["eventName"] =
            eventName
        params["appflyersId"] =
            splayPreferenceHelper!!.getAppsFlyerId()
        params["packageName"] =
            splayPreferenceHelper!!.getPackageName()
        return params
    }

    /**
     * Signed body for authenOTP. Identity fields come from preferences, not arguments. The sign is
     * derived from apiKey, the otp and the caller's request_id, and apiKey!! throws while the key
     * is null.
     */
    private fun authenOTPParams(
        otp: String,
        request_id: String
    ): Map<String, String?> {
        val params = HashMap<String, String?>()
        params["api_key"] = apiKey
        params["user_name"] =
            splayPreferenceHelper!!.getUserName()
        params["account_id"] = splayPreferenceHelper!!.getUserId()
        // If getDeviceId gives null, Kotlin's toString turns it into the text "null" rather than a
        // null value.
        params["device_id"] =
            Utils.getDeviceId(context)
                .toString()
        params["access_token"] =
            splayPreferenceHelper!!.getAccessToken()
        params["otp"] = otp
        params["request_id"] = request_id
        params["sign"] =
            Utils.getSignAuthenOTP(
                context,
                apiKey!!,
                otp,
                request_id
            )
        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */
        return params
    }

    /**
     * Signed body for getUserInfoUpdate. The sign comes from the context and apiKey only, and no
     * agency or tracking fields are sent.
     */
    private fun userInfoUpdateParams(): Map<String, String?> {
        val params = HashMap<String, String?>()
        params["user_name"] =
            splayPreferenceHelper!!.getUserName()
        params["account_id"] = splayPreferenceHelper!!.getUserId()
        params["device_id"] =
            Utils.getDeviceId(context)
                .toString()
        params["access_token"] =
            splayPreferenceHelper!!.getAccessToken()
        params["api_key"] = apiKey
        params["sign"] =
            Utils.getSignUpdateInfo(
                context,
                apiKey!!
            )

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    /**
     * Body for getUserInfo, which carries access_token and api_key in its query string. This map
     * adds only agency, tracking and lang.
     */
    private fun getUserInfoParams(): Map<String, String?> {
        val params = HashMap<String, String?>()
        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }
        params["tracking_id"] =
            splayPreferenceHelper!!.getGoogleAdvertising()

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    /**
     * Posts to a fixed time-tracking host instead of apiDomain, so sandbox mode does not change
     * its target. No tag is set, so cancelRequests cannot remove it.
     */
    fun getPartnerLogin(
        sign: String,
        clientId: String,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        val endpoint = "https://timetracking.example/api/v1/auth/partner_login"
        Log.i(TAG, "endpoint = $endpoint")
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                getPartnerLoginParams(sign, clientId),
                "",
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    fun getUserInfo(
        tag: String?,
        accessToken: String?,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        // %1$s, %2$s and %3$s are positional, so the arguments fill domain, token and key in that
        // order. A null token is written as "null" in the query.
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/get_user_info.aspx?access_token=%2\$s&api_key=%3\$s",
            apiDomain, accessToken, apiKey
        )
        // substringBefore("?") logs only the path, so the access token and key in the query are
        // not written to the log.
        Log.i(TAG, "endpoint = ${endpoint.substringBefore("?")}")
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                getUserInfoParams(),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        requestQueue!!.add(jsonReq)
    }

    /**
     * The one request method that fetches a null requestQueue from VolleyHelper before sending. If
     * there is no network, or the queue is still null, it shows a toast and neither listener runs.
     * Any exception while building is logged and swallowed.
     */
    fun loginGoogle(
        tag: String?,
        googleId: String,
        email: String,
        userName: String,
        gender: String,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        try {
            if (Utils.isNetworkAvailable(context)) {
                val endpoint = String.format(
                    "%1\$s/accountapiv4/server/create_info_google?api_key=%2\$s",
                    apiDomain, apiKey
                )
                Log.i(TAG, "loginGoogle - endpoint = $endpoint")
                val jsonReq: SplayJsonRequest = SplayJsonRequest(
                    Request.Method.POST,
                    endpoint,
                    getLoginGGParams(googleId, email, userName, gender),
                    success,
                    error
                )
                val socketTimeout = MY_SOCKET_TIMEOUT_MS
                val policy: RetryPolicy = DefaultRetryPolicy(
                    socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
                jsonReq.retryPolicy = policy
                jsonReq.tag = tag
                jsonReq.setShouldCache(false)

                // Recovers when init never set the shared queue, or set it to null; the fetched
                // queue is kept for all later requests.
                if (requestQueue == null) {
                    requestQueue = VolleyHelper.getRequestQueue()
                }

                if (requestQueue != null) {
                    requestQueue!!.add(jsonReq)
                } else {
                    Toast.makeText(context, context!!.getString(R.string.maintain_error_message), Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(context, context!!.getString(R.string.network_error_message), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "loginGoogle - Exception = ${e.message}")
        }
    }

    /**
     * Unlike loginGoogle, this has no network check or try/catch. A missing queue makes
     * requestQueue!! throw to the caller, and an offline device reaches the error listener only
     * through Volley.
     */
    fun loginFacebook(
        tag: String?,
        facebookId: String,
        email: String,
        facebookUserName: String,
        facebookName: String,
        facebookGender: String,
        tokenBusiness: String,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/oauth_facebook.aspx?api_key=%2\$s", apiDomain, apiKey
        )
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                getLoginFBParams(
                    facebookId, email, facebookUserName,
                    facebookName, facebookGender, tokenBusiness
                ),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /**
     * Facebook login body. Profile fields are sent only when non-empty, the business token goes
     * under facebookToken, and the device, agency, tracking and lang fields match the other login
     * bodies.
     */
    private fun getLoginFBParams(
        facebookId: String,
        email: String,
        facebookUserName: String,
        facebookName: String,
        facebookGender: String,
        tokenBusiness: String
    ): Map<String, String?> {
        val params = HashMap<String, String?>()
        if (!TextUtils.isEmpty(facebookId)) {
            params["facebookId"] = facebookId
        }
        if (!TextUtils.isEmpty(email)) {
            params["email"] = email
        }
        if (!TextUtils.isEmpty(facebookUserName)) {
            params["facebookUserName"] = facebookUserName
        }
        // Falls back to facebookUserName when facebookName is empty. For example, ("", "abc")
        // sends facebookName "abc". If both are empty, facebookName is still sent, as "".
        if (!TextUtils.isEmpty(facebookName)) {
            params["facebookName"] = facebookName
        } else {
            params["facebookName"] = facebookUserName
        }
        if (!TextUtils.isEmpty(facebookGender)) {
            params["facebookGender"] = facebookGender
        }
        if (!TextUtils.isEmpty(tokenBusiness)) {
            params["facebookToken"] = tokenBusiness
        }
        params["device_id"] =
            Utils.getDeviceId(context)
        params["device_os"] =
            "android"
        params["device_os_version"] =
            Constants.OS_VERSION
        params["carrier"] =
            Utils.getCarrier(
                context
            )
        params["client_version"] =
            Utils.getAppVersionName(context)

        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }
        params["tracking_id"] =
            splayPreferenceHelper!!.getGoogleAdvertising()

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    /**
     * Google login body. email goes under googleEmail and userName under googleName, each only
     * when non-empty; the remaining fields mirror getLoginFBParams.
     */
    private fun getLoginGGParams(
        googleId: String,
        email: String,
        userName: String,
        gender: String
    ): Map<String, String?> {
        val params = HashMap<String, String?>()
        if (!TextUtils.isEmpty(googleId)) {
            params["googleId"] =
                googleId
        }
        if (!TextUtils.isEmpty(email)) {
            params["googleEmail"] =
                email
        }
        if (!TextUtils.isEmpty(userName)) {
            params["googleName"] =
                userName
        }
        params["device_id"] =
            Utils.getDeviceId(context)
        params["device_os"] =
            "android"
        params["device_os_version"] =
            Constants.OS_VERSION
        params["carrier"] =
            Utils.getCarrier(
                context
            )
        params["client_version"] =
            Utils.getAppVersionName(context)

        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }
        params["tracking_id"] =
            splayPreferenceHelper!!.getGoogleAdvertising()

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }


    /**
     * Body for getRemoteConfiguration and getInAppProduct. It tolerates missing state: device_id
     * is added only with a context, and tracking_id becomes a null value when no preference helper
     * exists.
     */
    private fun getRemoteConfigurationParams(): Map<String, String?> {
        val params = HashMap<String, String?>()
        params["client_version"] =
            Utils.getAppVersionName(context)
        if (context != null) params["device_id"] =
            Utils.getDeviceId(context)
        params["device_os"] =
            "android"
        params["tracking_id"] = splayPreferenceHelper?.getGoogleAdvertising()
        if (!TextUtils.isEmpty(splayAgencyId)) {
            Log.i(TAG, "splayAgencyId = ${splayAgencyId}")
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */
        return params
    }

    /**
     * GET to a fixed services host with an empty parameter map; api_key and access_token travel
     * only in the query string.
     */
    fun getWebPurchase(
        tag: String?,
        accessToken: String?,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        val endpoint = String.format(
            "https://services.example/ads/v1/lpm?api_key=%1\$s&access_token=%2\$s",
            apiKey,
            accessToken
        )
        Log.i(TAG, "endpoint - getWebPurchase ${endpoint.substringBefore("?")}")
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.GET,
                endpoint,
                HashMap<String, String?>(),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /**
     * Checks the network first; when offline it shows a toast and queues nothing, so neither
     * listener is called. Online, it posts the purchase with the token and key in the query.
     */
    fun logInAppPurchase(
        tag: String?,
        accessToken: String?,
        partnerInfo: String,
        amount: String,
        transactionId: String,
        description: String,
        verificationInfo: String,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        if (Utils.isNetworkAvailable(context)) {
            val endpoint = String.format(
                "%1\$s/billingapiv4/server/from_inapp.aspx?access_token=%2\$s&api_key=%3\$s",
                apiDomain, accessToken, apiKey
            )
            val jsonReq: SplayJsonRequest = SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                getLogInAppPurchaseParams(
                    amount, partnerInfo, transactionId, description,
                    verificationInfo
                ),
                success,
                error
            )
            val socketTimeout = MY_SOCKET_TIMEOUT_MS
            val policy: RetryPolicy = DefaultRetryPolicy(
                socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            jsonReq.retryPolicy = policy
            jsonReq.tag = tag
            jsonReq.setShouldCache(false)
            requestQueue!!.add(jsonReq)
        } else {
            Toast.makeText(
                context, context!!.getString(R.string.network_error_message),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Purchase body: amount, transaction id, description, verification and partner info are always
     * put, even when empty, alongside the device, agency, tracking and lang fields.
     */
    private fun getLogInAppPurchaseParams(
        amount: String,
        partnerInfo: String,
        transactionId: String,
        description: String,
        verificationInfo: String
    ): Map<String, String?> {
        val params = HashMap<String, String?>()
        params["amount"] = amount
        params["transaction_id"] = transactionId
        params["description"] = description
        params["device_os"] =
            "android"
        params["verification_info"] = verificationInfo
        params["device_id"] =
            Utils.getDeviceId(context)
        params["partner_info"] = partnerInfo

        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }
        params["tracking_id"] =
            splayPreferenceHelper!!.getGoogleAdvertising()

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    /**
     * Public logout body. A null userId is stored as a null user_id value rather than being left
     * out.
     */
    fun getLogoutParams(userId: String?): Map<String, String?> {
        val params = HashMap<String, String?>()
        params["user_id"] = userId
        params["device_id"] =
            Utils.getDeviceId(context)

        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }
        params["tracking_id"] =
            splayPreferenceHelper!!.getGoogleAdvertising()

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    /**
     * Must run before any request method. It returns this so the call can be chained onto
     * getInstance.
     */
    fun init(context: Context?, apiKey: String?, sandboxApiKey: String?): SplayNetworkHelper {
        this.context = context
        splayPreferenceHelper = SplayPrefHelper.getInstance(context)
        language = LocaleManager.getLanguage(context)

        apiBetaDomain = "https://beta.graph.example"
        // Called before VolleyHelper.getRequestQueue on the next line; keep this order, since the
        // queue is read from VolleyHelper straight afterwards.
        VolleyHelper.getInstance(context)
        requestQueue = VolleyHelper.getRequestQueue()
        try {
            // context!! throws inside the try when context is null; the NullPointerException catch
            // below logs it and init returns with apiKey and apiDomain unchanged.
            val app =
                context!!.packageManager
                    .getApplicationInfo(
                        context.packageName, PackageManager.GET_META_DATA
                    )
            val bundle: Bundle? = app.metaData
            // Without a meta-data bundle, sandbox mode, agency ids, key and domain all keep their
            // previous values, which are null on a first init.
            if (bundle != null) {
                isSandboxMode = bundle.getBoolean("sandbox")
                // Example: a first init with preferences holding "A" takes "A"; if preferences are
                // empty it uses Utils.getAgencyId. A later init leaves a non-empty id alone.
                if (splayAgencyId == null || TextUtils.isEmpty(splayAgencyId)) {
                    splayAgencyId = splayPreferenceHelper!!.getAgencyId()
                    if (TextUtils.isEmpty(splayAgencyId)) {
                        splayAgencyId =
                            Utils.getAgencyId(
                                context
                            )
                    }
                }
                clientAgencyId =
                    Utils.getAgencyId(
                        context
                    )
                var apiDomain = ""
                // Sandbox mode pairs the sandbox key with the sandbox host, and production pairs
                // the normal key with the production host, so key and host always come from the
                // same branch.
                if (isSandboxMode) {
                    this.apiKey = sandboxApiKey
                    apiDomain = "https://sandbox.graph.example"
                } else {
                    this.apiKey = apiKey
                    apiDomain = "https://graph.example"
                }
                this.apiDomain = apiDomain
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "Cant load meta-data, NameNotFound: " + e.message)
        } catch (e: NullPointerException) {
            Log.e(TAG, "Cant to load meta-data, NullPointer: " + e.message)
        }
        return this
    }

    /**
     * First of the three mobile password-reset calls. checkLastDigitsMobile, checkOTPInResetPass
     * and resetPassByMobile all post to forgot_by_mobile.aspx; only the step value and the added
     * fields tell them apart, so callers must run them in that order.
     */
    fun checkLastDigitsMobile(
        tag: String?, username: String,
        lastDigit: String,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/forgot_by_mobile.aspx?api_key=%2\$s",
            apiDomain, apiKey
        )
        val jsonReq: SplayJsonRequest = SplayJsonRequest(
            Request.Method.POST,
            endpoint,
            getCheckLastDigitsMobileParams(username, lastDigit),
            success,
            error
        )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /**
     * Second reset call: sends the otp with the same username and lastDigits as step 1, through
     * the three-argument builder.
     */
    fun checkOTPInResetPass(tag: String?, username: String,
                            otp: String,
                            lastDigits: String,
                            success: Response.Listener<JSONObject>,
                            error: Response.ErrorListener?) {
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/forgot_by_mobile.aspx?api_key=%2\$s",
            apiDomain, apiKey
        )
        val jsonReq: SplayJsonRequest = SplayJsonRequest(
            Request.Method.POST,
            endpoint,
            getCheckOTPInResetPassParams(username, otp, lastDigits),
            success,
            error
        )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }


    /**
     * Third reset call: the four-argument builder adds newPassword and sends step "3" to the same
     * endpoint.
     */
    fun resetPassByMobile(
        tag: String?, username: String,
        otp: String,
        lastDigits: String,
        newPassword: String,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/forgot_by_mobile.aspx?api_key=%2\$s",
            apiDomain, apiKey
        )
        val jsonReq: SplayJsonRequest = SplayJsonRequest(
            Request.Method.POST,
            endpoint,
            getCheckOTPInResetPassParams(username, otp, lastDigits, newPassword),
            success,
            error
        )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /**
     * Posts access_token, device and lang to delete_by_email.aspx with api_key in the query.
     */
    fun deleteUserByEmail(tag: String?, access_token: String,
        success: Response.Listener<JSONObject>, error: Response.ErrorListener?) {
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/delete_by_email.aspx?api_key=%2\$s",
            apiDomain,
            apiKey
        )
        val jsonReq: SplayJsonRequest = SplayJsonRequest(
            Request.Method.POST, endpoint,
            getDeleteUserByEmailParams(access_token), success,
            error
        )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /**
     * Posts step "2" with the otp and lastDigits to delete_by_mobile.aspx. The token goes in the
     * body, not the query.
     */
    fun deleteUserByMobile(tag: String?, access_token: String,
        otp: String,
        lastDigits: String,
        success: Response.Listener<JSONObject>, error: Response.ErrorListener?) {
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/delete_by_mobile.aspx?api_key=%2\$s",
            apiDomain, apiKey
        )
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                getDeleteUserByMobileParams(access_token, otp, lastDigits),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /**
     * Posts to delete.aspx with the same body shape as deleteUserByEmail.
     */
    fun deleteUser(
        tag: String?, access_token: String,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/delete.aspx?api_key=%2\$s",
            apiDomain,
            apiKey
        )
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                getDeleteUserParams(access_token),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /**
     * Unlike the other request methods, this one first probes apiDomain on a background task and
     * builds its request only after the task reports a reachable host.
     */
    fun getRemoteConfiguration(
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        Log.i(TAG, "getRemoteConfiguration")
        val listener: ApiDomainInterface = object : ApiDomainInterface {
            override fun callback(defaultApiDomain: String?) {
                // Writing the shared field here makes every later request use the host that
                // answered, for example the backup host after the default one failed.
                apiDomain = defaultApiDomain
                val endpoint = String.format(
                    "%1\$s/appconfig/default.aspx?api_key=%2\$s",
                    apiDomain,
                    apiKey
                )
                Log.i(TAG, "endpoint = $endpoint")
                val jsonReq: SplayJsonRequest = SplayJsonRequest(
                    Request.Method.POST,
                    endpoint,
                    getRemoteConfigurationParams(),
                    success,
                    error
                )
                val socketTimeout = MY_SOCKET_TIMEOUT_MS
                val policy: RetryPolicy = DefaultRetryPolicy(
                    socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
                jsonReq.retryPolicy = policy
                jsonReq.setShouldCache(false)
                requestQueue!!.add(jsonReq)
            }
        }
        // The current apiDomain is what gets probed, so init must have run first; otherwise the
        // probe sees null and fails.
        val asyncTask: AsyncTask<Void?, Void?, String?> =
            apiDomainTask(
                listener,
                apiDomain
            )
        // The request is queued later from the callback, so this method returns before any network
        // work happens.
        asyncTask.execute()
    }

    /**
     * Reuses getRemoteConfigurationParams as its body. agency_id appears in the query, written as
     * "null" when splayAgencyId is null, and again in the body when non-empty.
     */
    fun getInAppProduct(
        accessToken: String?,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        Log.i(TAG, "getInAppProduct")
        val endpoint = String.format(
            "%1\$s/billingapi/server/get_inapp_product.aspx?api_key=%2\$s&access_token=%3\$s&agency_id=%4\$s",
            apiDomain, apiKey, accessToken, splayAgencyId
        )
        Log.i(TAG, "endpoint- getInAppProduct = ${endpoint.substringBefore("?")}")
        val jsonReq: SplayJsonRequest = SplayJsonRequest(
            Request.Method.POST,
            endpoint,
            getRemoteConfigurationParams(),
            success,
            error
        )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.setShouldCache(false)
        // Uses ?. instead of !!, so with no queue the call quietly does nothing and neither
        // listener fires.
        requestQueue?.add(jsonReq)
    }

    /**
     * Posts to the same services path as getWebPurchase, adding lastTransactionId to the query. It
     * uses 30000 ms, so with one retry at multiplier 1 the second attempt waits 60000 ms, about 90
     * s in all.
     */
    fun savePurchase(
        tag: String?, accessToken: String?,
        transactionId: String?,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        val endpoint = String.format(
            "https://services.example/ads/v1/lpm?api_key=%1\$s&access_token=%2\$s&lastTransactionId=%3\$s",
            apiKey,
            accessToken,
            transactionId
        )
        Log.i(TAG, "endpoint - savePurchase ${endpoint.substringBefore("?")}")
        val jsonReq: SplayJsonRequest = SplayJsonRequest(
            Request.Method.POST,
            endpoint,
            getSavePurchaseParams(accessToken, transactionId),
            success,
            error
        )
        val policy: RetryPolicy = DefaultRetryPolicy(
            30000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }



    /**
     * Body for savePurchase. api_key, access_token and transaction_id are repeated in the body
     * alongside the query string values.
     */
    private fun getSavePurchaseParams(
        accessToken: String?,
        transactionId: String?
    ): Map<String, String?> {
        val params = HashMap<String, String?>()
        params["api_key"] = apiKey
        params["transaction_id"] = transactionId
        params["access_token"] = accessToken
        params["device_id"] =
            Utils.getDeviceId(context)
        params["device_os"] =
            "android"
        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }
        params["tracking_id"] =
            splayPreferenceHelper!!.getGoogleAdvertising()
        return params
    }

    /**
     * Builds the avatar path from the numeric id. For example, "123456789" gives
     * ".../avatar/account/123/123456/123456789/123456789.png.200.200.cache", from 123456789 ÷
     * 1000000 = 123 and ÷ 1000 = 123456. A null or non-numeric id makes BigInteger throw, and the
     * method returns "".
     */
    fun getAvatarLink(userId: String?): String {
        var avatar_url = "http://mobile.example/avatar/account/"
        try {
            val account_id = BigInteger(userId)
            try {
                // BigInteger.divide truncates, so ids below 1000 produce "0/0/" as the first two
                // segments, e.g. "42" gives "0/0/42/".
                avatar_url += account_id.divide(BigInteger("1000000")).toString() + "/" + account_id.divide(
                    BigInteger("1000")
                ) + "/" + account_id + "/"
                avatar_url += "$account_id.png.200.200.cache"
            } catch (ignored: Exception) {
            }
        } catch (e: Exception) {
            return ""
        }
        return avatar_url
    }

    /**
     * Registration by username and password. The try/catch logs and swallows build failures,
     * including a null queue, so in those cases the listeners are never called.
     */
    fun registerByUsername(tag: String?, username: String,
                           password: String,
                           success: Response.Listener<JSONObject>,
                           error: Response.ErrorListener?) {
        try {
            val endpoint = String.format(
                "%1\$s/accountapiv4/server/register?api_key=%2\$s",
                apiDomain, apiKey
            )
            Log.i(TAG, "endpoint = $endpoint")
            val jsonReq: SplayJsonRequest = SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                getRegisterParams(username, password),
                success,
                error
            )
            val socketTimeout = MY_SOCKET_TIMEOUT_MS
            val policy: RetryPolicy = DefaultRetryPolicy(
                socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            jsonReq.retryPolicy = policy
            jsonReq.tag = tag
            jsonReq.setShouldCache(false)
            requestQueue!!.add(jsonReq)
        } catch (e: Exception) {
            Log.e(TAG, "registerByUsername - Exception = ${e.message}")
        }
    }

    /**
     * Posts new and old passport values with contact data. The token and key are in the query; no
     * setShouldCache(false) call is made here.
     */
    fun updatePassport(
        tag: String?, accessToken: String?,
        passport: String,
        oldPassport: String,
        email: String,
        mobile: String,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        val endPoint = String.format(
            "%1\$s/accountapiv4/server/change_passport.aspx?access_token=%2\$s&api_key=%3\$s",
            apiDomain, accessToken, apiKey
        )
        val jsReq: SplayJsonRequest = SplayJsonRequest(
            Request.Method.POST, endPoint,
            getUpdatePassportParams(
                passport, oldPassport, email, mobile
            ), success, error
        )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsReq.retryPolicy = policy
        jsReq.tag = tag
        requestQueue!!.add(jsReq)
    }

    /**
     * Each of passport, old_passport, email and mobile is sent only when non-empty, so callers can
     * update one field by passing "" for the rest.
     */
    private fun getUpdatePassportParams(
        passport: String, oldPassport: String,
        email: String, mobile: String
    ): Map<String, String?> {
        val params = HashMap<String, String?>()
        if (!TextUtils.isEmpty(passport)) {
            params["passport"] =
                passport
        }
        if (!TextUtils.isEmpty(oldPassport)) {
            params["old_passport"] =
                oldPassport
        }
        if (!TextUtils.isEmpty(email)) {
            params["email"] = email
        }
        if (!TextUtils.isEmpty(mobile)) {
            params["mobile"] =
                mobile
        }
        params["device_id"] =
            Utils.getDeviceId(context)
        params["device_os"] =
            "android"
        params["device_os_version"] =
            Constants.OS_VERSION
        params["carrier"] =
            Utils.getCarrier(
                context
            )
        params["client_version"] =
            Utils.getAppVersionName(context)

        if (!TextUtils.isEmpty(splayAgencyId)) {
            params["agency_id"] =
                splayAgencyId
        }
        if (!TextUtils.isEmpty(clientAgencyId)) {
            params["local_agency_id"] =
                clientAgencyId
        }
        params["tracking_id"] = splayPreferenceHelper!!.getGoogleAdvertising()

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */
        return params
    }

    /**
     * The URL has no query; the key, token and sign are all carried in the body from
     * userInfoUpdateParams.
     */
    fun getUserInfoUpdate(tag: String?,
                          success: Response.Listener<JSONObject>,
                          error: Response.ErrorListener?) {
        val endpoint = String.format("%1\$s/accountapiv4/server/check_updateinfo.aspx", apiDomain)
        Log.i(TAG, "endpoint = $endpoint")
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                userInfoUpdateParams(),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /**
     * Username and password login through getLoginParams. The full endpoint, including the api_key
     * query, is logged.
     */
    fun login(tag: String?, username: String,
              password: String,
              success: Response.Listener<JSONObject>,
              error: Response.ErrorListener?) {
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/login?api_key=%2\$s",
            apiDomain, apiKey
        )
        Log.i(TAG, "endpoint - login$endpoint")
        val jsonReq: SplayJsonRequest = SplayJsonRequest(
            Request.Method.POST,
            endpoint,
            getLoginParams(username, password),
            success,
            error
        )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /**
     * Guest login: the same builder as login with empty credentials, posted to fast_login.aspx.
     * Failures while building are logged and swallowed.
     */
    fun guestLogin(tag: String?, success: Response.Listener<JSONObject>,
                   error: Response.ErrorListener?) {
        try {
            val endpoint = String.format(
                "%1\$s/accountapiv4/server/fast_login.aspx?api_key=%2\$s",
                apiDomain, apiKey
            )
            Log.i(TAG, "endpoint - guestLogin$endpoint")
            val jsonReq: SplayJsonRequest = SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                getLoginParams("", ""),
                success,
                error
            )
            val socketTimeout = MY_SOCKET_TIMEOUT_MS
            val policy: RetryPolicy = DefaultRetryPolicy(
                socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            jsonReq.retryPolicy = policy
            jsonReq.tag = tag
            jsonReq.setShouldCache(false)
            requestQueue!!.add(jsonReq)
        } catch (e: Exception) {
            Log.e(TAG, "guestLogin - Exception = ${e.message}")
        }
    }

    /**
     * No tag is set, so cancelRequests cannot remove a pending logout.
     */
    fun logout(userId: String?, success: Response.Listener<JSONObject>,
               error: Response.ErrorListener?) {
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/logout?api_key=%2\$s",
            apiDomain, apiKey
        )

        val jsonReq: SplayJsonRequest = SplayJsonRequest(
            Request.Method.POST,
            endpoint,
            getLogoutParams(userId),
            success,
            error
        )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /**
     * Binds credentials or email to the current account through getUpdateQuickLoginParams, posted
     * to update_profile.aspx.
     */
    fun bindAccount(tag: String?, userId: String,
                    userName: String,
                    password: String,
                    email: String,
                    success: Response.Listener<JSONObject>,
                    error: Response.ErrorListener?) {
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/update_profile.aspx?api_key=%2\$s",
            apiDomain, apiKey
        )
        Log.i(TAG, "endpoint = $endpoint")
        val jsonReq: SplayJsonRequest = SplayJsonRequest(
            Request.Method.POST,
            endpoint,
            getUpdateQuickLoginParams(userId, userName, password, email),
            success,
            error
        )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /**
     * Cancels every queued or running request whose tag equals the argument. Untagged requests are
     * unaffected. Volley's cancelAll rejects a null tag with IllegalArgumentException, so pass a
     * real tag.
     */
    fun cancelRequests(tag: Any?) {
        if (requestQueue != null) {
            requestQueue!!.cancelAll(tag)
        }
    }

    /**
     * The username argument is sent as the mobile field. When offline it shows a toast and queues
     * nothing; build failures are logged and swallowed.
     */
    fun registerByMobile(tag: String?, username: String,
                         password: String, success: Response.Listener<JSONObject>,
                         error: Response.ErrorListener?) {
        try {
            if (Utils.isNetworkAvailable(context)) {
                val endpoint = String.format(
                    "%1\$s/accountapiv4/server/register_mobile.aspx?api_key=%2\$s",
                    apiDomain, apiKey
                )
                val jsonReq: SplayJsonRequest = SplayJsonRequest(
                    Request.Method.POST,
                    endpoint,
                    getRegisterMobileParams(username, password),
                    success,
                    error
                )
                val socketTimeout = MY_SOCKET_TIMEOUT_MS
                val policy: RetryPolicy = DefaultRetryPolicy(
                    socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
                jsonReq.retryPolicy = policy
                jsonReq.tag = tag
                jsonReq.setShouldCache(false)
                requestQueue!!.add(jsonReq)
            } else {
                Toast.makeText(
                    context, context!!.getString(R.string.network_error_message),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "registerByMobile - Exception = ${e.message}")
        }
    }

    fun activeMobileRegister(tag: String?,
                              username: String,
                              password: String,
                              countryCode: String,
                              otp: String,
                              success: Response.Listener<JSONObject>,
                              error: Response.ErrorListener?) {
        // The username argument is sent as mobile, and the otp completes the registration started
        // by registerByMobile.
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/register_mobile_active.aspx?api_key=%2\$s",
            apiDomain,
            apiKey
        )
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                getActiveMobileRegisterParams(username, password, countryCode, otp),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        // Volley's defaults: one retry with multiplier 1. If the first attempt times out, the OTP
        // activation can be sent a second time.
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /**
     * Starts an email password reset for username; the server's reply arrives through the
     * listeners.
     */
    fun resetPassByEmail(
        tag: String?, username: String,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/forgot_by_email.aspx?api_key=%2\$s",
            apiDomain, apiKey
        )
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                getResetPassByEmailParams(username),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /**
     * Sends the signed device check with no tag; its body needs an API key, context and preference
     * helper, all from init.
     */
    fun checkDevice(
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/check_device.aspx?api_key=%2\$s",
            apiDomain,
            apiKey
        )
        Log.i(TAG, "checkDevice = $endpoint")
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                getCheckDeviceParams(),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /**
     * Looks up a user by name; an empty name sends no username field.
     */
    fun checkUserInfo(tag: String?, username: String,
                      success: Response.Listener<JSONObject>,
                      error: Response.ErrorListener?) {
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/get_user_info_by_name.aspx?api_key=%2\$s",
            apiDomain, apiKey
        )
        Log.i(TAG, "endpoint = $endpoint")
        val jsonReq: SplayJsonRequest = SplayJsonRequest(
            Request.Method.POST,
            endpoint,
            getCheckInfoParams(username),
            success,
            error
        )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /**
     * Note the argument order: listeners come before isFirstLogin and the event map. apiKey is
     * handed to SplayJsonRequest along with the body.
     */
    fun sendDataToVTCServer(
        eventName: String, success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?, isFirstLogin: Boolean, param: Map<String, Any?>?
    ) {
        Log.i(TAG, "sendDataToVTCServer")

        val url = "https://services.example/ads/v1/log"
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                url,
                getDataToVTCServerParams(url, eventName, isFirstLogin, param),
                apiKey,
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.setShouldCache(false)

        requestQueue!!.add(jsonReq)
    }

    /**
     * Uses the context argument for the app version and the request, while trackingInfoParams
     * reads the field context, so init must have run too. Both context!! and
     * getAppVersionName(context)!! throw when null.
     */
    fun trackingInfo(
        context: Context?, success: Response.Listener<JSONObject?>,
        error: Response.ErrorListener?
    ) {
        val endpoint = "https://services.example/spa/Button/trackinginfo"

        Log.i(TAG, "endpoint = $endpoint")
        // trackingInfoParams runs twice, once for the map and once serialised to a JSON string.
        // Both read the same stored values, so they match unless preferences change in between.
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                trackingInfoParams(),
                Utils.getAppVersionName(context)!!,
                JSONObject(trackingInfoParams()).toString(),
                context!!,
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /**
     * Sends eventName to ThinkingData only if it appears in the allowed list stored under
     * KEY_TRACKING_DATA. No network request goes through the Volley queue.
     */
    fun sendEventThinkingData(eventName: String, jsonData: JSONObject, context: Context?) {
        Log.i(SplayNetworkHelper::class.java.simpleName, "sendEventThinkingData-eventName =$eventName")
        Log.i(SplayNetworkHelper::class.java.simpleName, "sendEventThinkingData-jsonData =$jsonData")

        try {

                // Decrypts the stored list through Utils.decrypt. A blank result ends the method
                // early, so with no stored list nothing is tracked.
                val thinkingData = Utils.decrypt("KEY_TRACKING_DATA", context)

                if (thinkingData.isBlank()) {
                    Log.w(TAG, "Tracking data is blank or not found")
                    return
                }

                // The allowed names are parsed by SplayHelper and matched exactly with contains.
                // For example, "login" is tracked only if "login" itself is in the list.
                val listEvent = SplayHelper.parseListEventFromDataServer(thinkingData)
                if (listEvent.contains(eventName)) {
                    TDAnalytics.track(eventName, jsonData)
                    Log.d(TAG, "Event tracked: $eventName")
                } else {
                    Log.d(TAG, "Event '$eventName' is not in allowed tracking list")
                }

        } catch (e: Exception) {
            Log.e(TAG, "sendEventThinkingData= ${e.message}")
        }
    }

    fun checkHaveCharacter(
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        // No api_key is added to the URL; the body from dataCharacter carries only the service id
        // and user id.
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/query_role_exist.aspx",
            apiDomain
        )

        Log.i(TAG, "endpoint = $endpoint")
        val jsonReq: SplayJsonRequest = SplayJsonRequest(
            Request.Method.POST,
            endpoint,
            dataCharacter(),
            success,
            error
        )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    fun checkRequestDataKOL(
        success: Response.Listener<JSONObject?>,
        error: Response.ErrorListener?
    ) {
        // GET with the stored service id as gameAbbr and the user id as gameAccount in the query;
        // a missing preference helper throws through !!.
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/sponsor_newinfo.aspx?gameAbbr=%2\$s&gameAccount=%3\$s",
            apiDomain, splayPreferenceHelper!!.getServiceId(), splayPreferenceHelper!!.getUserId()
        )

        Log.i(TAG, "checkRequestDataKOL - endpoint = $endpoint")
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(Request.Method.GET, endpoint, HashMap(), true, true, "", success, error)
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    //gửi tiếp data lấy về
    fun requestDataWithCodeKOL(
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        // Posts the sponsor code with game and account ids to sponsor_start.aspx, with the same
        // extra constructor flags as checkRequestDataKOL.
        val endpoint = String.format("%1\$s/accountapiv4/server/sponsor_start.aspx", apiDomain)

        Log.i(TAG, "requestDataWithCodeKOL - endpoint = $endpoint")
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                dataKOLParams(),
                true,
                true,
                "",
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    //data kinh doanh các param chuẩn bị gửi về
    private fun dataKOLParams(): Map<String, String?> {
        // gameAccount and gamePotUid both carry the stored user id.
        val params = HashMap<String, String?>()
        params["gameUid"] = splayPreferenceHelper!!.getServiceId().toString()
        params["gameAccount"] = splayPreferenceHelper!!.getUserId()
        params["gamePotUid"] = splayPreferenceHelper!!.getUserId()
        // This local helper, fetched from SplayPrefHelper.getInstance(context), shadows the field
        // for sponsorCode only; !! throws if getInstance returns null.
        val splayPreferenceHelper = SplayPrefHelper.getInstance(context)
        params["sponsorCode"] = splayPreferenceHelper!!.getInputCode()
        params["eventUnixTime"] = Utils.getLocalTime().toString()
        return params
    }

    private fun dataCharacter(): Map<String, String?> {
        val params = HashMap<String, String?>()
        // The stored user id is sent as roleId next to the service id under gameUID.
        params["gameUID"] = splayPreferenceHelper!!.getServiceId().toString()
        params["roleId"] = splayPreferenceHelper!!.getUserId()
        return params
    }

    //nhập kol
    fun submitSupport(
        token: String,
        success: Response.Listener<JSONObject?>,
        error: Response.ErrorListener?
    ) {
        // Posts to a fixed services host, passing the caller's token to SplayJsonRequest.
        val endpoint = "https://services.example/inf/support/submitSupport"
        Log.i(TAG, "authenTokenSdk - endpoint = $endpoint")
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                dataSubmitSupport(),
                true,
                false,
                token,
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    //data chuẩn bị truyền vào submitSupport
    private fun dataSubmitSupport(): Map<String, Any?> {
        // type is fixed at 1; code is the stored input code and serviceId keeps its stored type.
        val dataParams =  HashMap<String, Any?>()
        dataParams["code"] = splayPreferenceHelper!!.getInputCode()
        dataParams["serviceId"] = (splayPreferenceHelper!!.getServiceId())
        dataParams["type"] = 1
        return dataParams
    }

    fun authenTokenSdk(
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        // Posts the signed user id and name to a fixed services host; an empty string is passed
        // where submitSupport passes its token.
        val endpoint = "https://services.example/inf/Users/authenTokenSdk"
        Log.i(TAG, "authenTokenSdk - endpoint = $endpoint")
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                dataAuthenTokenSdk(),
                true,
                false,
                "",
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    //data chuẩn bị truyền vào authenTokenSdk
    private fun dataAuthenTokenSdk(): Map<String, Any?> {
        val dataParams =  HashMap<String, Any?>()
        dataParams["user_id"] = splayPreferenceHelper!!.getUserId()
        dataParams["user_name"] = splayPreferenceHelper!!.getUserName()
        // One time value feeds both request_time and the signature. getUserName()!! throws when no
        // user name is stored.
        val time = Utils.getLocalTime()
        dataParams["request_time"] =time
        dataParams["sign"] = Utils.getSignatureKOLToServerVTC(splayPreferenceHelper!!.getUserId(), splayPreferenceHelper!!.getUserName()!!, time)
        return dataParams
    }

    /*region requestDataBanner goi API lay data banner */
    fun requestDataBanner(serviceId: Long, success: Response.Listener<JSONObject>,
                          error: Response.ErrorListener?){
        try {
            // serviceId.toInt() keeps the low 32 bits of the Long, so values above Int.MAX_VALUE
            // wrap; e.g. 4294967297 becomes 1. Failures while building are logged and swallowed.
            val endpoint = String.format("https://crm-ads.example/api/dynamic-advertising/contents?service_id=%1\$s&scoin_id=%2\$s", serviceId.toInt(), splayPreferenceHelper!!.getUserId())
            Log.i(TAG, "requestDatareviewTinTuc = $endpoint")
            val jsRequest: SplayJsonRequest =
                SplayJsonRequest(
                    Request.Method.GET,
                    endpoint,
                    HashMap<String, String?>(),
                    success,
                    error
                )
            val socketTimeout = MY_SOCKET_TIMEOUT_MS
            val policy: RetryPolicy = DefaultRetryPolicy(
                socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            jsRequest.retryPolicy = policy
            requestQueue!!.add(jsRequest)
        }
        catch (e:Exception)
        {
            Log.e(TAG, "requestDataBanner#Exception" + e.message)
        }

    }
    /*endregion */

    fun requestDataTinTuc(serviceId: Long,success: Response.Listener<JSONObject>,
                          error: Response.ErrorListener?){
        // GET of page 1 with 15 items and contentType -1 for the service; the body map is empty.
        val endpoint = String.format("https://services.example/spa/content/news?serviceId=%1\$s&contentType=-1&pageindex=1&pagesize=15",serviceId)
        Log.i(TAG, "requestDataTinTuc = $endpoint")
        val jsRequest: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.GET,
                endpoint,
                HashMap<String, String?>(),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsRequest.retryPolicy = policy
        requestQueue!!.add(jsRequest)
    }


    fun requestDataSukien(serviceId: Long,success: Response.Listener<JSONObject>,
                          error: Response.ErrorListener?){
        // Builds the same URL as requestDataTinTuc, so both calls fetch the same first page of 15
        // items.
        val endpoint = String.format("https://services.example/spa/content/news?serviceId=%1\$s&contentType=-1&pageindex=1&pagesize=15",serviceId)
        Log.i(TAG, "requestDataTinTuc = $endpoint")
        val jsRequest: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.GET,
                endpoint,
                HashMap<String, String?>(),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsRequest.retryPolicy = policy
        requestQueue!!.add(jsRequest)
    }

    fun requestDetailTinTuc(id: Int,success: Response.Listener<JSONObject>,
                            error: Response.ErrorListener?) {
        // GET of one item's detail by id; no tag is set, so it cannot be cancelled through
        // cancelRequests.
        val endpoint = String.format("https://services.example/spa/content/newsdetail?id=%1\$s",id)
        Log.i(TAG, "requestDataTinTuc = $endpoint")
        val jsRequest: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.GET,
                endpoint,
                HashMap<String, String?>(),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsRequest.retryPolicy = policy
        requestQueue!!.add(jsRequest)
    }

    //bảng xếp hạng luc chien
    fun requestDataBXHLucChien(type: Int,serverID:Int,serviceId: Long,success: Response.Listener<JSONObject>,
                               error: Response.ErrorListener?){
        // Positional indexes reorder the arguments. For example, type=1, serverID=5, serviceId=100
        // gives "role?serviceId=100&serverId=5&type=1".
        val endpoint = String.format("https://services.example/spa/ranking/role?serviceId=%3\$s&serverId=%2\$s&type=%1\$s",type,serverID,serviceId)
        Log.i("devtest", "requestDataTinTuc = $endpoint")
        val jsRequest: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.GET,
                endpoint,
                HashMap<String, String?>(),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsRequest.retryPolicy = policy
        requestQueue!!.add(jsRequest)
    }

    //bảng xếp hạng bang hội
    fun requestDataBXHBangHoi(serverID:Int,serviceId: Long,success: Response.Listener<JSONObject>,
                              error: Response.ErrorListener?){
        // %2$s is serviceId and %1$s is serverID. For example, serverID=5, serviceId=100 gives
        // "group?serviceId=100&serverId=5".
        val endpoint = String.format("https://services.example/spa/ranking/group?serviceId=%2\$s&serverId=%1\$s",serverID,serviceId)
        Log.i(TAG, "requestDataTinTuc = $endpoint")
        val jsRequest: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.GET,
                endpoint,
                HashMap<String, String?>(),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsRequest.retryPolicy = policy
        requestQueue!!.add(jsRequest)
    }

    //bảng xếp hạng server
    fun requestDataBXHServer(serviceId: Long,success: Response.Listener<JSONObject>,
                             error: Response.ErrorListener?){
        // GET of the server list for one service; only serviceId is in the query.
        val endpoint = String.format("https://services.example/spa/ranking/servers?serviceId=%1\$s",serviceId)
        Log.i(TAG, "requestDataBXHServer = $endpoint")
        val jsRequest: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.GET,
                endpoint,
                HashMap<String, String?>(),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsRequest.retryPolicy = policy
        requestQueue!!.add(jsRequest)
    }

    fun requestConfigApp(serviceId: Long,success: Response.Listener<JSONObject>,
                         error: Response.ErrorListener?){
        // GET of app-level settings for the service id, with no key or token attached.
        val endpoint = String.format("https://services.example/spa/button/appinfo?serviceId=%1\$s",serviceId)
        Log.i(TAG, "requestConfigApp = $endpoint")
        val jsRequest: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.GET,
                endpoint,
                HashMap<String, String?>(),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsRequest.retryPolicy = policy
        requestQueue!!.add(jsRequest)
    }

    //tracking info - gửi data lên sever
    private fun trackingInfoParams(): Map<String, Any?> {
        // service_id, client_version and tracking partners come from stored values. sdk_version is
        // read from the string resource through the field context, which throws before init.
        val dataParams =  HashMap<String, Any?>()
        dataParams["service_id"] = splayPreferenceHelper!!.getServiceId()
        dataParams["platform"] = "android"
        dataParams["client_version"] = Utils.getAppVersionName(context)
        dataParams["sdk_version"] = context!!.getString(R.string.sdk_version)
        // The stored tracking partners must be something org.json's JSONArray constructor accepts;
        // otherwise it throws and trackingInfo fails before anything is queued.
        dataParams["tracking_partners"] = JSONArray(splayPreferenceHelper!!.getTracking_partners())
        return dataParams
    }

    fun updateInfoUser(tag: String?, full_name: String,
                       mobile: String,
                       birthday: String,
                       guardian_name: String,
                       guardian_mobile: String,
                       guardian_birthday: String,
                       success: Response.Listener<JSONObject>,
                       error: Response.ErrorListener?) {
        // The URL has no query; key, token, identity and sign travel in the body from
        // updateInfoUserParams.
        val endpoint = String.format("%1\$s/accountapiv4/server/update_infomation.aspx", apiDomain)
        Log.i(TAG, "endpoint = $endpoint")
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                updateInfoUserParams(
                    full_name,
                    mobile,
                    birthday,
                    guardian_name,
                    guardian_mobile,
                    guardian_birthday
                ),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    private fun updateInfoUserParams(
        full_name: String,
        mobile: String,
        birthday: String,
        guardian_name: String,
        guardian_mobile: String,
        guardian_birthday: String
    ): Map<String, String?> {
        // Every personal and guardian field is put, even when empty. The sign is computed from the
        // context, apiKey and the mobile value only.
        val params = HashMap<String, String?>()
        params["api_key"] = apiKey
        params["user_name"] =
            splayPreferenceHelper!!.getUserName()
        params["account_id"] = splayPreferenceHelper!!.getUserId()
        // A null device id becomes the text "null" through Kotlin's toString.
        params["device_id"] =
            Utils.getDeviceId(context).toString()
        params["access_token"] =
            splayPreferenceHelper!!.getAccessToken()
        params["full_name"] = full_name
        params["mobile"] = mobile
        params["birthday"] = birthday
        params["guardian_name"] = guardian_name
        params["guardian_mobile"] = guardian_mobile
        params["guardian_birthday"] =
            guardian_birthday
        params["sign"] =
            Utils.getSignUserInfo(
                context,
                apiKey!!,
                mobile
            )

        /*region Thêm lang */
        if (!TextUtils.isEmpty(language)) {
            params["lang"] = language
        }
        /*endregion */

        return params
    }

    fun authenOTP(
        tag: String?, otp: String, request_id: String,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        // Posts the signed OTP body; the caller's request_id goes into both the body and the sign.
        val endpoint = String.format(
            "%1\$s/accountapiv4/server/authen_otp_myvtc.aspx",
            apiDomain
        )
        Log.i(TAG, "endpoint = $endpoint")
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                authenOTPParams(otp, request_id),
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.tag = tag
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    /*region uploadImage */
    fun uploadImage(
        accessToken: String?, image: String?,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        // When offline it shows a toast and queues nothing. Online it uses a 30000 ms timeout for
        // the base64 image body, about 90 s in all with Volley's one retry at multiplier 1.
        if (Utils.isNetworkAvailable(context)) {
            val endPoint = String.format(
                "%1\$s/accountapiv4/server/upload_image.aspx?api_key=%2\$s&access_token=%3\$s",
                apiDomain, apiKey, accessToken
            )
            val jsReq: SplayJsonRequest = SplayJsonRequest(
                Request.Method.POST, endPoint,
                getUploadImageParams(image, accessToken), success, error
            )
            val socketTimeout: Int = 30000
            val policy: RetryPolicy = DefaultRetryPolicy(
                socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            jsReq.setRetryPolicy(policy)
            jsReq.setShouldCache(false)
            requestQueue!!.add(jsReq)
        } else {
            Toast.makeText(
                context, context!!.getString(R.string.network_error_message),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun getUploadImageParams(
        stringBase64: String?,
        token: String?
    ): Map<String, String?> {
        // api_key and access_token are repeated in the body alongside the query; the image goes
        // under ibase64 as given, and a null image is stored as null.
        val params = HashMap<String, String?>()

        params["api_key"] = apiKey
        params["access_token"] = token
        params["ibase64"] = stringBase64

        return params
    }
    /*endregion */

    fun sendTimeUserPlay(
        timePlayUser: Int, token: String,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        // Posts played time to the fixed time-tracking host, passing the caller's token to
        // SplayJsonRequest.
        val endpoint = "https://timetracking.example/api/v1/time/update"
        Log.i(TAG, "endpoint = $endpoint")
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                endpoint,
                sendTimeUserPlayParams(timePlayUser),
                true,
                false,
                token,
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    private fun sendTimeUserPlayParams(
        timePlayUser: Int
    ): Map<String, Any?> {
        // serviceId is sent as a string, timePlayed as the caller's Int and age from preferences.
        val params = HashMap<String, Any?>()

        params["serviceId"] = splayPreferenceHelper!!.getServiceId().toString()
        params["timePlayed"] = timePlayUser
        params["age"] = splayPreferenceHelper!!.getAgeUserPlay()

        return params
    }

    /**
     * The caller supplies the full URL, so neither init's domain nor sandbox mode affects where
     * this goes.
     */
    fun sendDataToXsolla(
        url: String, loginId: String,
        projectId: Int,
        merchantId: Int, id: String, country: String,
        operationPayload: String,
        success: Response.Listener<JSONObject>,
        error: Response.ErrorListener?
    ) {
        Log.i(TAG, "endpoint = $url")
        val jsonReq: SplayJsonRequest =
            SplayJsonRequest(
                Request.Method.POST,
                url,
                sendDataToXsollaParams(
                    loginId,
                    projectId,
                    merchantId,
                    id,
                    country,
                    operationPayload
                ),
                "",
                success,
                error
            )
        val socketTimeout = MY_SOCKET_TIMEOUT_MS
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonReq.retryPolicy = policy
        jsonReq.setShouldCache(false)
        requestQueue!!.add(jsonReq)
    }

    private fun sendDataToXsollaParams(
        loginId: String,
        projectId: Int,
        merchantId: Int,
        id: String,
        country: String,
        operationPayload: String
    ): Map<String, Any> {
        // Builds nested maps: settings holds projectId and merchantId, and user holds id and
        // country, next to loginId and the operationPayload string.
        val params = HashMap<String, Any>()
        params["loginId"] = loginId
        val settings = HashMap<String, Any?>()
        settings["projectId"] = projectId
        settings["merchantId"] = merchantId
        params["settings"] = settings
        val user = HashMap<String, Any?>()
        user["id"] = id
        user["country"] = country
        params["user"] = user
        params["operationPayload"] = operationPayload
        return params
    }
}
