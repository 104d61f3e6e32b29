/*
 * Mutable product entry with a product id, price text, game-currency amount and promotion,
 * flattened to a Parcel and rebuilt through CREATOR; SplayPaymentMethod carries lists of it in
 * gpItems.
 */
package com.valraren.gamesdk.models

import android.os.Parcel
import android.os.Parcelable

class InAppPurchaseItem : Parcelable {
    @JvmField
    var productId: String? = null
    @JvmField
    var price: String? = null
    @JvmField
    var gameCurrencyAmount: Double = 0.0
    @JvmField
    var promotion: Double = 0.0

    /**
     * Leaves both strings null and both numbers at 0.0 so callers can fill the fields one by one.
     */
    constructor() {}

    /**
     * Reads two nullable strings and then two doubles, the exact order writeToParcel emits;
     * reordering either side shifts every later field.
     */
    protected constructor(`in`: Parcel) {
        this.productId = `in`.readString()
        this.price = `in`.readString()
        this.gameCurrencyAmount = `in`.readDouble()
        this.promotion = `in`.readDouble()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(productId)
        dest.writeString(price)
        dest.writeDouble(gameCurrencyAmount)
        dest.writeDouble(promotion)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InAppPurchaseItem> = object : Parcelable.Creator<InAppPurchaseItem> {
            override fun createFromParcel(`in`: Parcel): InAppPurchaseItem {
                return InAppPurchaseItem(`in`)
            }

            override fun newArray(size: Int): Array<InAppPurchaseItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
