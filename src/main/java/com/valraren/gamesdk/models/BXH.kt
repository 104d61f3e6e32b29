package com.valraren.gamesdk.models

/**
 * One row of a role ranking.
 */
class BXH(
    val position: Int,
    val serverName: String,
    val roleName: String,
    val power: Long,
    val level: Int,
    val vip: Int
)
