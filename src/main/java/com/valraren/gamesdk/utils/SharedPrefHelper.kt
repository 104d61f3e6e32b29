/*
 * Wraps one private SharedPreferences file in typed read and write helpers. The SDK's screens and
 * LocaleManager share these values by key.
 */
package com.valraren.gamesdk.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Plain (not encrypted) values of the SDK's screens: the app config links, read marks and the
 * unread counts of the news tabs.
 */
object SharedPrefHelper {
    private const val PREF_NAME = "com.valraren.gamesdk.shared"

    /**
     * Each call looks the file up again; the nullable context is forced with !!, so a null one
     * throws NullPointerException.
     */
    private fun prefs(context: Context?): SharedPreferences =
        context!!.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun readString(context: Context?, key: String, defValue: String?): String? =
        prefs(context).getString(key, defValue)

    fun writeString(context: Context?, key: String, value: String?) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // this already sees the new value.
        prefs(context).edit().putString(key, value).apply()
    }

    fun readInteger(context: Context?, key: String, defValue: Int): Int =
        prefs(context).getInt(key, defValue)

    fun writeInteger(context: Context?, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }

    fun writeBoolean(context: Context?, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }
}
