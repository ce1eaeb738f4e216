/*
 * Carries a player's ID; the private no-arg constructor uses ID -1.
 */
package network

import client.PlayerID

case class PlayerReadyData(playerID: PlayerID) {
	private def this() = this(new PlayerID(-1))
}
