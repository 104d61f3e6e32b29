package com.valraren.gamesdk.models

/**
 * The player's profile as the update-info screens know it.
 */
class SplayUserInfo
