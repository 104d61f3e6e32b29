/*
 * Base for view checks that report pass or fail through isValid.
 */
package com.valraren.gamesdk.validatorimport

/**
 * A check over one or more views; isValid shows the error on the view itself when it fails.
 */
abstract class AbstractValidate {
    abstract fun isValid(): Boolean
}
