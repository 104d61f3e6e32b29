package com.valraren.gamesdk.models

/**
 * One row of a guild ranking.
 */
class BXHBangHoi(
    val position: Int,
    val guildName: String,
    val name: String,
    val power: Long,
    val level: Int,
    val leader: String
)
