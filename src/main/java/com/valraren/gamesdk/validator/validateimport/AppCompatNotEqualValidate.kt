/*
 * Rejects the input when a non-empty text view holds the same text as the EditText inside a
 * TextInputLayout, and puts the error on that layout. Both constructors use the layout both as the
 * compared field and as the error target. The error string resource defaults to a companion
 * constant unless one is passed in.
 */
package com.valraren.gamesdk.validator.validateimport

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.valraren.gamesdk.validatorimport.AbstractValidate
import com.valraren.splay.R

class AppCompatNotEqualValidate : AbstractValidate {
  private val mFirstField: TextView
  private val mSecondField: TextInputLayout
  private val mContext: Context
  private val mSourceView: TextInputLayout
  private val mErrorMessage: Int

  constructor(field1: TextView, field2: TextInputLayout) {
    mFirstField = field1
    mSecondField = field2
    mSourceView = field2
    mContext = field2.context
    mErrorMessage = CONFIRM_ERROR_MESSAGE
  }

  constructor(field1: TextView, field2: TextInputLayout, errorMessageResource: Int) {
    mFirstField = field1
    mSecondField = field2
    mSourceView = field2
    mContext = field2.context
    mErrorMessage = errorMessageResource
  }

  companion object {
    private val CONFIRM_ERROR_MESSAGE = R.string.validator_username_different_from_pass
  }

  private fun isNotEmpty(text: String): Boolean {
    return !TextUtils.isEmpty(text)
  }

  fun getSource(): TextInputLayout {
    return mSourceView
  }

  override fun isValid(): Boolean {
    val firstValue = mFirstField.text.toString()
    // The layout must wrap an EditText, or the !! throws a NullPointerException.
    val secondValue = mSecondField.editText!!.text.toString()
    var isValid = true
    // An empty first value always passes, so "" against "" is valid while "abc" against "abc"
    // fails.
    if (isNotEmpty(firstValue) && firstValue == secondValue) {
      mSourceView.error = mContext.getString(mErrorMessage)
      isValid = false
    }
    return isValid
  }

}
