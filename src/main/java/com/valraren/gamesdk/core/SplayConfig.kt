/*
 * Parses the server's SDK configuration JSON and its in-app product list into one shared
 * SplayConfig held by the companion object. parseConfiguration writes scalar settings, login and
 * register methods, game currency and nested payment methods into that instance, and saves
 * tracking partners and terms URLs through SplayPrefHelper instead of into fields.
 * parseInAppProduct then attaches a product list to every payment method already parsed, so it
 * depends on parseConfiguration having run first. Both functions return the same instance, and
 * values for keys missing from a later payload stay as earlier calls left them, except
 * registerMethods, which falls back to a default.
 */
package com.valraren.gamesdk.core

import android.content.Context
import android.util.Log
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.gamesdk.models.InAppPurchaseItem
import com.valraren.gamesdk.models.SplayGameCurrency
import com.valraren.gamesdk.models.SplayPaymentAmount
import com.valraren.gamesdk.models.SplayPaymentMethod
import com.valraren.gamesdk.models.SplayPaymentOption
import org.json.JSONException
import org.json.JSONObject

class SplayConfig {
    var isShowLog: Boolean = false

    /**
     * Zero and empty-string defaults remain until a payload supplies the matching key; the parser
     * never resets a field to them.
     */
    var clientIp: String = ""
    var serviceId: Long = 0
    var lang: String = ""
    var minVersionAndroid: Int = 0
    var enableITOXI: Int = 0
    var enablePlayTime: Int = 0
    var loginMethods: ArrayList<String>? = null
    var registerMethods:ArrayList<String>? = null
    var paymentMethods: List<SplayPaymentMethod>? = null
    var gameCurrency: SplayGameCurrency? = null
    var tracking_partners:ArrayList<String>? = null



    companion object {
        private val TAG = "SplayConfig"
        /**
         * This single instance is mutated and returned by both parse functions, so a caller
         * holding an earlier result also sees later parses.
         */
        private val configuration = SplayConfig()

        private fun addRegisterMethodDefault():ArrayList<String>{
            val registerMethods:ArrayList<String> = ArrayList()
            registerMethods.add("USERNAME")
            registerMethods.add("MOBILE")
            return registerMethods
        }

        fun parseConfiguration(json: JSONObject, mContext: Context): SplayConfig {
            // Accepts either the bare config object or one wrapped under a data key; only one
            // level is unwrapped.
            var jsonRedirect = json
            try {
                if (jsonRedirect.has("data"))
                    jsonRedirect = jsonRedirect.getJSONObject("data")

                if (jsonRedirect.has("showLog"))
                    configuration.isShowLog = jsonRedirect.getBoolean("showLog")

                if (jsonRedirect.has("serviceId"))
                    configuration.serviceId = jsonRedirect.getLong("serviceId")
                if (jsonRedirect.has("lang"))
                    configuration.lang = jsonRedirect.getString("lang")
                if (jsonRedirect.has("ip_client"))
                    configuration.clientIp = jsonRedirect.getString("ip_client")
                if (jsonRedirect.has("minVersionAndroid"))
                    configuration.minVersionAndroid = jsonRedirect.getInt("minVersionAndroid")
                if (jsonRedirect.has("enableITOXI"))
                    configuration.enableITOXI = jsonRedirect.getInt("enableITOXI")

                if (jsonRedirect.has("enable_play_time"))
                    configuration.enablePlayTime = jsonRedirect.getInt("enable_play_time")

                // A loginMethods key replaces the whole list; without it the previous list, or
                // null, stays.
                if (jsonRedirect.has("loginMethods")) {
                    val loginMethodsArray = jsonRedirect.getJSONArray("loginMethods")
                    val loginMethods = ArrayList<String>()
                    for (i in 0 until loginMethodsArray.length()) {
                        loginMethods.add(loginMethodsArray.getString(i))
                    }
                    configuration.loginMethods = loginMethods
                }


                // The array is persisted as its JSON text in preferences rather than parsed into a
                // list.
                if (jsonRedirect.has("tracking_partners")) {
                    val tracking_partner_array = jsonRedirect.getJSONArray("tracking_partners")
                    Log.i(TAG, "tracking_partner_array = $tracking_partner_array")
                    val pref = SplayPrefHelper.getInstance(mContext)
                    // getInstance is asserted non-null, and a null return would throw
                    // NullPointerException, which the JSONException handler does not catch.
                    pref!!.setTracking_partners(tracking_partner_array.toString())
                }

                // An absent key and an empty array both yield the USERNAME, MOBILE default, so
                // registerMethods is set by every parse that gets this far.
                if (jsonRedirect.has("registerMethods")) {
                    val registerMethodsArray = jsonRedirect.getJSONArray("registerMethods")
                    if (registerMethodsArray.length() > 0) {
                        val registerMethods = ArrayList<String>()
                        for (i in 0 until registerMethodsArray.length()) {
                            registerMethods.add(registerMethodsArray.getString(i))
                        }
                        configuration.registerMethods = registerMethods
                    }
                    else {
                        configuration.registerMethods = addRegisterMethodDefault()
                    }
                } else {
                    configuration.registerMethods = addRegisterMethodDefault()
                }



                // The currency object is always built once the key exists; optString turns a
                // missing data or type into an empty string.
                if (jsonRedirect.has("gameCurrency")) {
                    val gameCurrencyJson = jsonRedirect.getJSONObject("gameCurrency")
                    val gameCurrency = SplayGameCurrency()
                    gameCurrency.data = gameCurrencyJson.optString("data")
                    gameCurrency.type = gameCurrencyJson.optString("type")

                    configuration.gameCurrency = gameCurrency
                }

                // Each missing URL key is saved as an empty string, overwriting any URL stored
                // earlier for that language.
                if (jsonRedirect.has("term_info")) {
                    val objectTerm = jsonRedirect.getJSONObject("term_info")
                    val privacy_url_vi = objectTerm.optString("privacy_url_vi")
                    val privacy_url_en = objectTerm.optString("privacy_url_en")
                    val privacy_url_km = objectTerm.optString("privacy_url_km")

                    val tos_url_vi = objectTerm.optString("tos_url_vi")
                    val tos_url_en = objectTerm.optString("tos_url_en")
                    val tos_url_km = objectTerm.optString("tos_url_km")

                    val pref = SplayPrefHelper.getInstance(mContext)
                    pref!!.setPrivacy_url_vi(privacy_url_vi)
                    pref.setPrivacy_url_en(privacy_url_en)
                    pref.setPrivacy_url_km(privacy_url_km)

                    pref.setTos_url_vi(tos_url_vi)
                    pref.setTos_url_en(tos_url_en)
                    pref.setTos_url_km(tos_url_km)


                }
                // Method, option and amount objects are built three levels deep, and the new list
                // replaces paymentMethods only after every entry parses, so a JSONException
                // mid-loop leaves the old list in place.
                if (jsonRedirect.has("paymentMethods")) {
                    val paymentMethodsArray = jsonRedirect.getJSONArray("paymentMethods")
                    val paymentMethods = ArrayList<SplayPaymentMethod>()

                    for (i in 0 until paymentMethodsArray.length()) {
                        val paymentMethod = paymentMethodsArray.getJSONObject(i)
                        val method = SplayPaymentMethod()

                        method.name = paymentMethod.optString("method")
                        if (paymentMethod.has("notice"))
                            method.notice = paymentMethod.getString("notice")

                        if (paymentMethod.has("options")) {
                            val paymentOptions = paymentMethod.getJSONArray("options")
                            val paymentOptionObjects = ArrayList<SplayPaymentOption>()

                            for (j in 0 until paymentOptions.length()) {
                                val paymentOption = SplayPaymentOption()
                                val jsonPO = paymentOptions.getJSONObject(j)
                                // optJSONArray returns null for a missing or non-array amounts
                                // value, and the ?: 0 bound then skips the loop, leaving an empty
                                // amount list on the option.
                                val amounts = jsonPO.optJSONArray("amounts")
                                val payAmounts = ArrayList<SplayPaymentAmount>()
                                for (k in 0 until (amounts?.length() ?: 0)) {
                                    val amount = amounts.getJSONObject(k)
                                    val pa = SplayPaymentAmount()

                                    // optDouble yields NaN when amount or gameCurrency is missing
                                    // or not numeric; promotion is assigned only when present and
                                    // otherwise keeps the SplayPaymentAmount default.
                                    pa.amount = amount.optDouble("amount")
                                    pa.gameCurrencyAmount = amount.optDouble("gameCurrency")
                                    if (amount.has("promotion"))
                                        pa.promotion = amount.getDouble("promotion")

                                    payAmounts.add(pa)
                                }
                                paymentOption.amounts = payAmounts

                                paymentOption.currency = jsonPO.optString("currency")
                                paymentOptionObjects.add(paymentOption)
                            }
                            method.paymentOptions = paymentOptionObjects
                        }
                        paymentMethods.add(method)
                    }
                    configuration.paymentMethods = paymentMethods
                }
            } catch (ex: JSONException) {
                // A JSONException stops parsing at that point: fields already written keep their
                // new values, later keys are skipped, and the partly updated instance is still
                // returned.
                Log.e(TAG, "#parseConfiguration " + ex.message)
            }

            return configuration
        }


        /**
         * Collects products from the data array and hands them to the payment methods. For
         * example, with two parsed payment methods and three products, both methods' gpItems point
         * at the same three-item list.
         */
        fun parseInAppProduct(json: JSONObject): SplayConfig {
            val productIds = ArrayList<InAppPurchaseItem>()
            try {
                if (json.has("data")) {
                    val inAppProduct = json.getJSONArray("data")
                    for (i in 0 until inAppProduct.length()) {
                        val productObj = inAppProduct.getJSONObject(i)

                        val aItem = InAppPurchaseItem()
                        aItem.productId = productObj.optString("productid")
                        aItem.price = productObj.optString("price")
                        // A missing gameCurrency becomes NaN via optDouble, and promotion stays at
                        // the InAppPurchaseItem default unless the key exists.
                        aItem.gameCurrencyAmount = productObj.optDouble("gameCurrency")
                        if (productObj.has("promotion"))
                            aItem.promotion = productObj.getDouble("promotion")
                        productIds.add(aItem)
                    }
                }
            } catch (ex: Exception) {
                // Any exception, not only JSON errors, ends the loop; products added before it are
                // kept and still attached below.
                Log.e(TAG, "#parseInAppProduct " + ex.message)
            }

            // If parseConfiguration has not set paymentMethods, or has set an empty list, the
            // parsed products are dropped and the instance is left unchanged.
            val paymentMethods = configuration.paymentMethods

            if (paymentMethods != null) {
                if (paymentMethods.size == 0) {
                    return configuration
                }

                for (pMethod in paymentMethods) {
                    // Every method receives the same list reference, replacing any list from an
                    // earlier call.
                    pMethod.gpItems = productIds
                }
            }

            return configuration
        }
    }


}
