/*
 * Records the players that belong to this client. A map holds each player's data, and a separate
 * buffer keeps the order in which IDs were added, giving each local player a position index.
 */
package client

import network.PlayerData

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

class LocalClientInfo {
  private val players = mutable.Map[PlayerID, PlayerData]()
  private val localPlayerIndices = ArrayBuffer[PlayerID]()

  /**
   * Returns the index buffer after appending. Re-adding an ID replaces its map entry but appends a
   * duplicate index entry.
   */
  def addPlayer(playerData: PlayerData): ArrayBuffer[PlayerID] = {
    players += playerData.playerID -> playerData
    localPlayerIndices += playerData.playerID
  }

  def getPlayerIDs(): Iterable[PlayerID] = players.keys

  /**
   * A missing ID fails the assertion; with assertions disabled, null is returned.
   */
  def getPlayerData(playerID: PlayerID): PlayerData = players.get(playerID).getOrElse {
    assert(false)
    null
  }

  def isLocalPlayer(id: PlayerID): Boolean = players.contains(id)

  /**
   * Position in add order, or -1 if never added; after adding IDs 7 then 3, ID 3 gives 1.
   */
  def getLocalPlayerIndex(id: PlayerID): Int = localPlayerIndices.indexOf(id)
}
