/*
 * Signed-in user session holding tokens, expiry, identity fields, account type and age.
 * deserialize turns a reply, optionally wrapped in "data", into a session and returns null when
 * required keys are missing, the user id is blank, or a present "hash" does not match. serialize
 * writes the token and identity fields plus that same hash as JSON text. The Parcel path carries
 * all eight fields, including age, email and accountType, which serialize leaves out.
 */
package com.valraren.gamesdk.models

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.valraren.gamesdk.utils.Utils

import org.json.JSONException
import org.json.JSONObject

class SplaySession : Parcelable {

    @JvmField
    var accessToken: String? = null
    @JvmField
    var refreshToken: String? = null
    @JvmField
    var expireDate: String? = null
    @JvmField
    var userId: String? = null
    @JvmField
    var userName: String? = null
    @JvmField
    var email: String? = null
    /**
     * 1 marks a quick-login account and 0 a regular one; deserialize sets it from the username.
     */
    @JvmField
    var accountType = 0
    @JvmField
    var age = 0
    constructor() {}

    /**
     * Reads six strings and then two ints, matching writeToParcel exactly; a new field must be
     * added at the same position on both sides.
     */
    protected constructor(parcel: Parcel) {
        this.accessToken = parcel.readString()
        this.refreshToken = parcel.readString()
        this.expireDate = parcel.readString()
        this.userId = parcel.readString()
        this.userName = parcel.readString()
        this.email = parcel.readString()
        this.accountType = parcel.readInt()
        this.age = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accessToken)
        dest.writeString(refreshToken)
        dest.writeString(expireDate)
        dest.writeString(userId)
        dest.writeString(userName)
        dest.writeString(email)
        dest.writeInt(accountType)
        dest.writeInt(age)

    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SplaySession> = object : Parcelable.Creator<SplaySession> {
            override fun createFromParcel(parcel: Parcel): SplaySession {
                return SplaySession(parcel)
            }

            override fun newArray(size: Int): Array<SplaySession?> {
                return arrayOfNulls(size)
            }
        }

        fun deserialize(data: JSONObject): SplaySession? {
            var data = data
            val user: SplaySession
            try {
                // Accepts both {"data":{...}} and a bare object, unwrapping only the outer level;
                // a "data" value that is not an object makes getJSONObject throw, and the method
                // returns null.
                if (data.has("data")) {
                    data = data.getJSONObject("data")
                }
                user = SplaySession()
            } catch (e: JSONException) {
                e.printStackTrace()
                return null
            }

            try {

                // access_token, expires_in and user_id are required: getString throws
                // JSONException when any of them is absent, and the catch below turns that into a
                // null session. The other keys are optional and default to empty text or leave
                // their fields unset.
                val accessToken = data.getString("access_token")
                var refreshToken = ""
                if (data.has("refresh_token")) {
                    refreshToken = data.getString("refresh_token")
                }
                val expireDate = data.getString("expires_in")
                if (data.has("age")) {
                    user.age = data.getInt("age")
                }
                var userName = ""
                if (data.has("username")) {
                    userName = data.getString("username")
                }
                // Quick-login accounts are marked by a name prefix
                if (data.has("username")) {
                    if (data.getString("username").startsWith("_fastlogin_")) {
                        user.accountType = 1
                    } else {
                        user.accountType = 0
                    }
                }
                val userId = data.getString("user_id")
                // Rejects a JSON null, which getString returns as the text "null", as well as an
                // empty id.
                if ("null" == userId || TextUtils.isEmpty(userId)) {
                    return null
                }
                if (data.has("email")) {
                    user.email = data.getString("email")
                }


                user.accessToken = accessToken
                user.refreshToken = refreshToken
                user.expireDate = expireDate
                user.userId = userId
                user.userName = userName


                // The check runs only when the reply contains "hash". The expected value is
                // Utils.generateHashMD5 over accessToken, expireDate, refreshToken, userId and
                // userName joined with no separator; for "tok", "3600", "", "42" and "bob" the
                // input is "tok360042bob".
                if (data.has("hash")) {
                    val hash = data.getString("hash")
                    val check_hash = StringBuilder()
                    check_hash.append(accessToken).append(expireDate).append(refreshToken).append(userId).append(userName)
                    val ok_hash = Utils.generateHashMD5(check_hash.toString())


                    if (!TextUtils.equals(hash, ok_hash)) {
                        return null
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
                return null
            }

            return user
        }

        /**
         * Builds the hash with the same concatenation order that deserialize checks, so output
         * made from non-null fields passes that check when it is read back.
         */
        fun serialize(user: SplaySession): String {
            val jsonObject = JSONObject()
            try {
                val userId = user.userId
                val userName = user.userName
                val accessToken = user.accessToken
                val refreshToken = user.refreshToken
                val expireDate = user.expireDate

                jsonObject.put("access_token", accessToken)
                jsonObject.put("refresh_token", refreshToken)
                jsonObject.put("expires_in", expireDate)
                jsonObject.put("username", userName)
                jsonObject.put("user_id", userId)

                val check_hash = StringBuilder()
                check_hash.append(accessToken).append(expireDate).append(refreshToken).append(userId).append(userName)
                val hash = Utils.generateHashMD5(check_hash.toString())

                jsonObject.put("hash", hash)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return jsonObject.toString()
        }
    }
}
