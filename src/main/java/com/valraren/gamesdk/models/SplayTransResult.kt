/*
 * Outcome of a payment transaction, filled from a server JSON reply by deserialize or rebuilt from
 * a Parcel. deserialize requires status, error_code and message at the top level. When a "data"
 * object is present, it also requires amount, time, type, transaction_id and currency inside it,
 * and any missing or mistyped key yields null instead of a partial result. The parcel layout
 * covers all ten fields, so orderId and inGameAmount, which deserialize never sets, still travel
 * when a caller fills them.
 */
package com.valraren.gamesdk.models

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONException
import org.json.JSONObject

class SplayTransResult : Parcelable {

    @JvmField
    var status: Boolean = false
    @JvmField
    var errorCode: Int = 0
    @JvmField
    var message: String? = null
    @JvmField
    var amount: Int = 0
    @JvmField
    var time: String? = null
    @JvmField
    var vtcTransactionId: Long = 0
    @JvmField
    var currency: String? = null
    @JvmField
    var paymentType: String? = null
    @JvmField
    var inGameAmount: Int = 0
    @JvmField
    var orderId: String? = null

    constructor() {}

    protected constructor(`in`: Parcel) {
        // The boolean is stored as one byte, and any non-zero value reads back as true, matching
        // the 0x01 written for true.
        this.status = `in`.readByte() != 0x00.toByte()
        this.errorCode = `in`.readInt()
        this.message = `in`.readString()
        this.amount = `in`.readInt()
        this.time = `in`.readString()
        this.vtcTransactionId = `in`.readLong()
        this.currency = `in`.readString()
        this.paymentType = `in`.readString()
        this.inGameAmount = `in`.readInt()
        this.orderId = `in`.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte((if (status) 0x01 else 0x00).toByte())
        dest.writeInt(errorCode)
        dest.writeString(message)
        dest.writeInt(amount)
        dest.writeString(time)
        dest.writeLong(vtcTransactionId)
        dest.writeString(currency)
        dest.writeString(paymentType)
        dest.writeInt(inGameAmount)
        dest.writeString(orderId)
    }

    companion object {
        fun deserialize(data: JSONObject): SplayTransResult? {

            try {
                val result = SplayTransResult()
                result.status = data.getBoolean("status")
                result.errorCode = data.getInt("error_code")
                result.message = data.getString("message")

                // Without "data" the result keeps amount and vtcTransactionId at 0 and leaves
                // time, paymentType and currency null.
                if (data.has("data")) {
                    val sub = data.getJSONObject("data")
                    result.amount = sub.getInt("amount")
                    result.time = sub.getString("time")
                    result.paymentType = sub.getString("type")
                    // getLong also accepts an id too large for an int, such as 9876543210.
                    result.vtcTransactionId = sub.getLong("transaction_id")
                    result.currency = sub.getString("currency")
                }

                return result
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return null
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SplayTransResult> = object : Parcelable.Creator<SplayTransResult> {
            override fun createFromParcel(`in`: Parcel): SplayTransResult {
                return SplayTransResult(`in`)
            }

            override fun newArray(size: Int): Array<SplayTransResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
