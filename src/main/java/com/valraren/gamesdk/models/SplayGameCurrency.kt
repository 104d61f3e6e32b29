/*
 * Two-string holder of a currency type and its data payload, parcelable so it can cross Android
 * component boundaries. The Parcel constructor reads type and then data, matching writeToParcel.
 * Either string may be null, since writeString and readString carry null through.
 */
package com.valraren.gamesdk.models

import android.os.Parcel
import android.os.Parcelable

class SplayGameCurrency : Parcelable {
    @JvmField
    var type: String? = null
    @JvmField
    var data: String? = null

    constructor()

    protected constructor(parcel: Parcel) {
        this.type = parcel.readString()
        this.data = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(data)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SplayGameCurrency> = object : Parcelable.Creator<SplayGameCurrency> {
            override fun createFromParcel(parcel: Parcel): SplayGameCurrency {
                return SplayGameCurrency(parcel)
            }

            override fun newArray(size: Int): Array<SplayGameCurrency?> {
                return arrayOfNulls(size)
            }
        }
    }
}
