/*
 * A game server's numeric id paired with its display name.
 */
package com.valraren.gamesdk.models

class Server(val serverId: Int, val serverName: String)
