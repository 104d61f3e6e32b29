package com.valraren.gamesdk.models

/**
 * The full text of one news item. Both dates are epoch seconds.
 */
class DetailTinTuc(
    val title: String,
    val content: String,
    val publishDate: Long,
    val isEvent: Boolean,
    val eventEndTimeInt: Long
)
