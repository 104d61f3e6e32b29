/*
 * Price tier holding a payment amount, the game currency it yields and a promotion value, all
 * doubles that default to 0.0. It is parcelled as three doubles in a fixed order. It appears
 * inside SplayPaymentOption.amounts, where readList finds this CREATOR through the class loader
 * passed to it.
 */
package com.valraren.gamesdk.models

import android.os.Parcel
import android.os.Parcelable

class SplayPaymentAmount : Parcelable {
    @JvmField
    var amount: Double = 0.0
    @JvmField
    var gameCurrencyAmount: Double = 0.0
    @JvmField
    var promotion: Double = 0.0

    constructor()

    protected constructor(`in`: Parcel) {
        this.amount = `in`.readDouble()
        this.gameCurrencyAmount = `in`.readDouble()
        this.promotion = `in`.readDouble()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(amount)
        dest.writeDouble(gameCurrencyAmount)
        dest.writeDouble(promotion)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SplayPaymentAmount> = object : Parcelable.Creator<SplayPaymentAmount> {
            override fun createFromParcel(`in`: Parcel): SplayPaymentAmount {
                return SplayPaymentAmount(`in`)
            }

            override fun newArray(size: Int): Array<SplayPaymentAmount?> {
                return arrayOfNulls(size)
            }
        }
    }
}
