/*
 * Currency-and-country payment option holding an optional list of SplayPaymentAmount tiers. It is
 * parcelled as two strings, then a presence byte, then the list when that byte is 0x01. The
 * constructor reads in the same order, so a null amounts field comes back null and an empty list
 * comes back empty.
 */
package com.valraren.gamesdk.models

import android.os.Parcel
import android.os.Parcelable

class SplayPaymentOption : Parcelable {
    @JvmField
    var currency: String? = null
    @JvmField
    var country: String? = null
    @JvmField
    var amounts: List<SplayPaymentAmount>? = null

    constructor()

    protected constructor(`in`: Parcel) {
        this.currency = `in`.readString()
        this.country = `in`.readString()
        // An ArrayList is created first so that readList has a list to add the decoded
        // SplayPaymentAmount items into.
        if (`in`.readByte().toInt() == 0x01) {
            amounts = ArrayList<SplayPaymentAmount>()
            `in`.readList(amounts!!, SplayPaymentAmount::class.java.classLoader)
        } else {
            amounts = null
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(currency)
        dest.writeString(country)
        if (amounts == null) {
            dest.writeByte(0x00.toByte())
        } else {
            dest.writeByte(0x01.toByte())
            dest.writeList(amounts)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SplayPaymentOption> = object : Parcelable.Creator<SplayPaymentOption> {
            override fun createFromParcel(`in`: Parcel): SplayPaymentOption {
                return SplayPaymentOption(`in`)
            }

            override fun newArray(size: Int): Array<SplayPaymentOption?> {
                return arrayOfNulls(size)
            }
        }
    }
}
