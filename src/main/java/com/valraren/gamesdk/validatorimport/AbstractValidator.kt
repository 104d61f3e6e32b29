/*
 * Base class for string validators. Subclasses implement isValid, and the constructors fix the
 * error message text, either read from a string resource or given directly.
 */
package com.valraren.gamesdk.validatorimport

import android.content.Context
import androidx.annotation.StringRes

abstract class AbstractValidator {
    var context: Context
    val message: String
    private var mErrorMessageRes: Int = 0

    @Throws(ValidatorException::class)
    abstract fun isValid(value: String?): Boolean

    constructor(c: Context, @StringRes errorMessageRes: Int) {
        context = c
        mErrorMessageRes = errorMessageRes
        message = c.getString(errorMessageRes)
    }

    /**
     * On this path mErrorMessageRes stays 0.
     */
    constructor(c: Context, errorMessageString: String) {
        context = c
        message = errorMessageString
    }
}
