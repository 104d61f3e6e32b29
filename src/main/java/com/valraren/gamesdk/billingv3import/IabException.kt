/*
 * Wraps an IabResult in an Exception. Every constructor ends in the primary one, which uses the
 * result's already-built message as the exception message and stores the result.
 */
package com.valraren.gamesdk.billingv3import

/**
 * Exception thrown when something went wrong with in-app billing. An `IabException` has an associated [IabResult] (an error).
 * To determine what the error was, use [result].
 *
 * @constructor Creates an IabException from an [IabResult], or from a response code and a message, optionally with a cause.
 * @param response The response code
 * @param message A string describing the error. This will be reported in the message of this exception.
 * @param cause The cause of this exception.
 * @param r The IabResult (an error)
 */
class IabException : Exception {
    /**
     * Public and mutable, so it can be replaced after construction; result reads whatever it
     * currently holds.
     */
    var mResult: IabResult? = null

    /** Returns the IabResult (error) associated with this exception.  */
    val result: IabResult?
        get() = mResult

    /**
     * JvmOverloads also gives Java callers a form that takes only the IabResult, with a null
     * cause.
     */
    @JvmOverloads
    constructor(r: IabResult, cause: Exception? = null) : super(r.message, cause) {
        mResult = r
    }

    /**
     * The code and message are first turned into an IabResult, so the final message gets the
     * response description added.
     */
    constructor(response: Int, message: String?, cause: Exception?) : this(IabResult(response, message), cause)

    constructor(response: Int, message: String?) : this(IabResult(response, message))
}
