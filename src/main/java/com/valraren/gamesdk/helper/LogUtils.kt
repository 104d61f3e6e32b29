/*
 * Wraps android.util.Log with prefixed tags and filtering by build type and level. LOGGING_ENABLED
 * is off only for the release build type, and LOG_LEVEL further filters debug and verbose calls;
 * info obeys only the flag, while warn and error always log. Both settings are public vars, so
 * callers can change them at run time.
 */
package com.valraren.gamesdk.helper

import android.util.Log
import com.valraren.splay.BuildConfig

/**
 * LogUtils, customize print log in debug mode
 */
object LogUtils {
    private const val LOG_PREFIX = "splay_"
    private const val LOG_PREFIX_LENGTH = 6
    private const val MAX_LOG_TAG_LENGTH = 23

    var LOGGING_ENABLED = !BuildConfig.BUILD_TYPE.equals("release", ignoreCase = true)

    /**
     * Log level mapping
     *
     * @see Log LOG_LEVEL = 2 is Verbose
     * LOG_LEVEL = 3 is Debug
     * LOG_LEVEL = 4 is Info
     * LOG_LEVEL = 5 is Warn
     * LOG_LEVEL = 6 is Error
     * LOG_LEVEL = 7 is Assert
     */
    var LOG_LEVEL = Log.DEBUG

    fun makeLogTag(cls: Class<*>): String {
        return makeLogTag(cls.simpleName)
    }

    fun makeLogTag(str: String): String {
        // Names longer than 17 characters are cut to 16, giving a 22-character tag: a 20-character
        // class name becomes "splay_" plus its first 16 characters, while a 10-character name
        // gives a 16-character tag.
        return if (str.length > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            LOG_PREFIX + str.substring(
                0,
                MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1
            )
        } else LOG_PREFIX + str
    }

    fun LOGD(tag: String?, message: String?) {
        if (LOGGING_ENABLED && LOG_LEVEL <= Log.DEBUG) {
            // A null message throws here, as in every two-argument variant.
            Log.d(tag, message!!)
        }
    }

    fun LOGD(tag: String?, message: String?, cause: Throwable?) {
        if (LOGGING_ENABLED && LOG_LEVEL <= Log.DEBUG) {
            Log.d(tag, message, cause)
        }
    }

    fun LOGV(tag: String?, message: String?) {
        // With the default LOG_LEVEL of DEBUG this check fails, so verbose output appears only
        // after LOG_LEVEL is lowered to VERBOSE.
        if (LOGGING_ENABLED && LOG_LEVEL <= Log.VERBOSE) {
            Log.v(tag, message!!)
        }
    }

    fun LOGV(tag: String?, message: String?, cause: Throwable?) {
        if (LOGGING_ENABLED && LOG_LEVEL <= Log.VERBOSE) {
            Log.v(tag, message, cause)
        }
    }

    fun LOGI(tag: String?, message: String?) {
        if (LOGGING_ENABLED) {
            Log.i(tag, message!!)
        }
    }

    fun LOGI(tag: String?, message: String?, cause: Throwable?) {
        if (LOGGING_ENABLED) {
            Log.i(tag, message, cause)
        }
    }

    fun LOGW(tag: String?, message: String?) {
        Log.w(tag, message!!)
    }

    fun LOGW(tag: String?, message: String?, cause: Throwable?) {
        Log.w(tag, message, cause)
    }

    fun LOGE(tag: String?, message: String?) {
        Log.e(tag, message!!)
    }

    fun LOGE(tag: String?, message: String?, cause: Throwable?) {
        Log.e(tag, message, cause)
    }
}
