/*
 * Pairs a player ID with a colour ID. The private no-arg constructor uses -1 and 0.
 */
package network

import client.PlayerID
import team.ColorID

case class PlayerData(playerID: PlayerID, colorID: ColorID) {
  private def this() = this(new PlayerID(-1), new ColorID(0))
}
