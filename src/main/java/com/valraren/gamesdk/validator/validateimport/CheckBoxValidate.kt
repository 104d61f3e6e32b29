/*
 * Requires a check box to be ticked: a ticked box has its error cleared, an unticked one gets a
 * fixed resource message. getSource exposes the box as a TextView.
 */
package com.valraren.gamesdk.validator.validateimport

import android.content.Context
import android.widget.CheckBox
import android.widget.TextView
import com.valraren.gamesdk.validatorimport.AbstractValidate
import com.valraren.splay.R

class CheckBoxValidate(field1: CheckBox) : AbstractValidate() {
  private val mFirstField: CheckBox
  private val mContext: Context
  private val mErrorMessage: Int

  init {
    mFirstField = field1
    mContext = field1.context
    mErrorMessage = CONFIRM_ERROR_MESSAGE
  }


  companion object {
    private val CONFIRM_ERROR_MESSAGE = R.string.checkbox_validator
  }

  fun getSource(): TextView {
    return mFirstField
  }

  override fun isValid(): Boolean {
    var isValid = true
    if (mFirstField.isChecked) {
      // Clearing here removes an error left by an earlier failed check.
      mFirstField.error = null
    } else {
      isValid = false
      mFirstField.error = mContext.getString(mErrorMessage)
    }
    return isValid
  }

}
