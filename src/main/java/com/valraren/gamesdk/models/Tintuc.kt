package com.valraren.gamesdk.models

/**
 * One news or event item of the list. Both dates are epoch seconds.
 */
class Tintuc(
    val mId: Int,
    val mName: String,
    val mPublishDate: String,
    val mUrlImage: String,
    val publishDateInt: Long,
    val mEventEndDateInt: Long
)
