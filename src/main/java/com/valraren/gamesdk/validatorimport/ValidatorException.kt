/*
 * Exception declared by AbstractValidator.isValid. Its constructors pass an optional message and
 * cause unchanged to java.lang.Exception.
 */
package com.valraren.gamesdk.validatorimport

class ValidatorException : java.lang.Exception {
    constructor() : super() {}
    constructor(detailMessage: String?) : super(detailMessage) {}
    constructor(detailMessage: String?, throwable: Throwable?) : super(detailMessage, throwable) {}
    constructor(throwable: Throwable?) : super(throwable) {}

    companion object {
        private const val serialVersionUID: Long = 1
    }
}
