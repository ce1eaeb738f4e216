/*
 * Data for starting a client: a request carrying a player count and a client tick, and an answer
 * listing entities to add, map info, the client's ID, players, start tick and camera position.
 */
package network

import client.ClientID
import com.badlogic.gdx.math.Vector2
import ecs.utils.Tick
import entities.EntityCreationData
import map.MapInfo

case class AddEntityData(ed: EntityCreationData) {
  private def this() = this(null)
}

case class InitialStateRequestData(numPlayers: Int, clientTick: Tick) {
  private def this() = this(0, new Tick(-1L))
}

case class InitialStateData(addedEntities: List[AddEntityData], mi: MapInfo, clientID: ClientID, playerData: List[PlayerData], initialTick: Tick, initialCameraPosition: Vector2) {
  private def this() = this(null, null, new ClientID(-1), null, new Tick(-1L), null)
}
