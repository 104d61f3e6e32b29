/*
 * Purchase event record built from a server JSON reply by getList and passed between components as
 * a Parcelable. getList walks the reply's "data" array and maps each object's camelCase keys onto
 * the snake_case fields. The Parcel constructor and writeToParcel share a fixed five-string order.
 * Because the no-arg constructor is private, instances come only from getList or from a Parcel.
 */
package com.valraren.gamesdk.models

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONException
import org.json.JSONObject

class PurchaseModel : Parcelable {

    @JvmField
    var accountid: String? = null
    @JvmField
    var transaction_id: String? = null
    @JvmField
    var amount: String? = null
    @JvmField
    var payment_type: String? = null
    @JvmField
    var currency: String? = null
    @JvmField
    var eventName: String? = null

    private constructor()

    /**
     * Reads five strings in the order writeToParcel writes them; accountid is not part of this
     * layout, so it is null in a rebuilt instance.
     */
    protected constructor(parcel: Parcel) {
        this.transaction_id = parcel.readString()
        this.amount = parcel.readString()
        this.payment_type = parcel.readString()
        this.currency = parcel.readString()
        this.eventName = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(transaction_id)
        dest.writeString(amount)
        dest.writeString(payment_type)
        dest.writeString(currency)
        dest.writeString(eventName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PurchaseModel> = object : Parcelable.Creator<PurchaseModel> {
            override fun createFromParcel(parcel: Parcel): PurchaseModel {
                return PurchaseModel(parcel)
            }

            override fun newArray(size: Int): Array<PurchaseModel?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns an empty list when "data" is missing or is not an array. optString turns any
         * missing key into an empty string instead of failing. Only a non-object element makes
         * getJSONObject throw, and then the whole call returns null, dropping any models already
         * built.
         */
        fun getList(json: JSONObject): List<PurchaseModel>? {
            val models = ArrayList<PurchaseModel>()
            try {
                val array = json.optJSONArray("data")
                if (array != null) {
                    for (i in 0 until array.length()) {
                        val jobj = array.getJSONObject(i)
                        val model = PurchaseModel()
                        model.transaction_id = jobj.optString("transactionId")
                        model.amount = jobj.optString("purchaseAmount")
                        model.payment_type = jobj.optString("paymentType")
                        model.currency = jobj.optString("currency")
                        model.eventName = jobj.optString("eventName")
                        models.add(model)
                    }
                }
                return models
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return null
        }
    }
}
