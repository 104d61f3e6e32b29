/*
 * Immutable banner record (id, title, two link strings, sort order and open type) that Android can
 * pass between components as a Parcelable. writeToParcel and the Parcel constructor must use the
 * same field order, int, three strings, int, string, because a Parcel is read back by position.
 * CREATOR is the entry point the framework calls to rebuild it.
 */
package com.valraren.gamesdk.models

import android.os.Parcel
import android.os.Parcelable

class Banner : Parcelable {

    val id: Int
    val title: String
    val url: String
    val link: String
    val sort: Int
    val url_open_type: String

    constructor(parcel: Parcel) {
        this.id = parcel.readInt()
        // toString on the nullable read turns a null string into the text "null", so these
        // non-null fields are always filled.
        this.title = parcel.readString().toString()
        this.url = parcel.readString().toString()
        this.link = parcel.readString().toString()
        this.sort = parcel.readInt()
        this.url_open_type = parcel.readString().toString()
    }

    constructor(id: Int, title: String, url: String, link: String, sort: Int, url_open_type: String) {
        this.id = id
        this.title = title
        this.url = url
        this.link = link
        this.sort = sort
        this.url_open_type = url_open_type
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeString(link)
        parcel.writeInt(sort)
        parcel.writeString(url_open_type)
    }

    companion object CREATOR : Parcelable.Creator<Banner> {
        override fun createFromParcel(parcel: Parcel): Banner {
            return Banner(parcel)
        }

        override fun newArray(size: Int): Array<Banner?> {
            return arrayOfNulls(size)
        }
    }
}
