/*
 * Logs through android.util.Log only when the logging preference is on; the preference is read
 * once at construction, so later changes need a new instance, and a null message throws.
 */
package com.valraren.gamesdk.helper

import android.content.Context
import android.util.Log

class SplayLogHelper(context: Context?) {

  private var isEnableLogging: Boolean =
    SplayPrefHelper.getInstance(context)!!.isEnableLogging()

  fun debug(tag: String?, message: String?) {
    if (isEnableLogging) {
      Log.d(tag, message!!)
    }
  }

  fun error(tag: String?, message: String?) {
    if (isEnableLogging) {
      Log.e(tag, message!!)
    }
  }

  fun info(tag: String?, message: String?) {
    if (isEnableLogging) {
      Log.i(tag, message!!)
    }
  }

  fun verbose(tag: String?, message: String?) {
    if (isEnableLogging) {
      Log.v(tag, message!!)
    }
  }
}
