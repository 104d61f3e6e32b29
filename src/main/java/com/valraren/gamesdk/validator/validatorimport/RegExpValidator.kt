/*
 * Checks a whole string against a regular expression that is set after construction. isValid
 * throws ValidatorException until setPattern has been called. The error message resource defaults
 * to a companion constant.
 */
package com.valraren.gamesdk.validator.validatorimport

import android.content.Context
import com.valraren.gamesdk.validatorimport.AbstractValidator
import com.valraren.gamesdk.validatorimport.ValidatorException
import com.valraren.splay.R
import java.util.regex.Pattern

class RegExpValidator : AbstractValidator {
  private var mPattern: Pattern? = null

  /**
   * The !! makes a null context throw at construction.
   */
  constructor(c: Context?) : super(c!!, DEFAULT_ERROR_MESSAGE_RESOURCE) {

  }

  constructor(c: Context?, errorMessageRes: Int) : super(c!!, errorMessageRes) {

  }

  companion object {
    private val DEFAULT_ERROR_MESSAGE_RESOURCE = R.string.validator_regexp
  }

  @Throws(ValidatorException::class)
  override fun isValid(value: String?): Boolean {
    val pattern = mPattern ?: throw ValidatorException("You can set Regexp Pattern first")
    // matches() needs the entire value to fit, so "[0-9]+" rejects "12a".
    return pattern.matcher(value).matches()
  }

  fun setPattern(pattern: String?) {
    mPattern = Pattern.compile(pattern)
  }

  fun setPattern(pattern: Pattern?) {
    mPattern = pattern
  }
}
