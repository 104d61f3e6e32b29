/*
 * Payment method with a display name, notice text and two optional lists: payment options and
 * in-app purchase items. writeToParcel writes both strings, then for each list a presence byte
 * followed by the list itself. The Parcel constructor mirrors that sequence, so a null list and an
 * empty list stay distinct after the round trip.
 */
package com.valraren.gamesdk.models

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class SplayPaymentMethod : Parcelable {
    @JvmField
    var name: String? = null
    @JvmField
    var notice: String? = null
    @JvmField
    var paymentOptions: ArrayList<SplayPaymentOption>? = null
    @JvmField
    var gpItems: ArrayList<InAppPurchaseItem>? = null

    constructor()

    protected constructor(`in`: Parcel) {
        this.name = `in`.readString()
        this.notice = `in`.readString()
        // The byte 0x01 means a list follows, and readList fills the fresh list using
        // SplayPaymentOption's class loader to locate its CREATOR. Any other byte leaves the field
        // null.
        if (`in`.readByte().toInt() == 0x01) {
            paymentOptions = ArrayList<SplayPaymentOption>()
            `in`.readList(paymentOptions!!, SplayPaymentOption::class.java.classLoader)
        } else {
            paymentOptions = null
        }
        if (`in`.readByte().toInt() == 0x01) {
            gpItems = ArrayList<InAppPurchaseItem>()
            `in`.readList(gpItems!!, InAppPurchaseItem::class.java.classLoader)
        } else {
            gpItems = null
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(notice)
        // The marker byte must come before the list because the reader uses it to decide whether
        // to call readList at all.
        if (paymentOptions == null) {
            dest.writeByte(0x00.toByte())
        } else {
            dest.writeByte(0x01.toByte())
            dest.writeList(paymentOptions)
        }
        if (gpItems == null) {
            dest.writeByte(0x00.toByte())
        } else {
            dest.writeByte(0x01.toByte())
            dest.writeList(gpItems)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SplayPaymentMethod> = object : Parcelable.Creator<SplayPaymentMethod> {
            override fun createFromParcel(`in`: Parcel): SplayPaymentMethod {
                return SplayPaymentMethod(`in`)
            }

            override fun newArray(size: Int): Array<SplayPaymentMethod?> {
                return arrayOfNulls(size)
            }
        }
    }
}
