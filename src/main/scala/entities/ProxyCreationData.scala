/*
 * Ties a player to a hero entity, colour and position, and gets a new network ID unless one is
 * given.
 */
package entities

import client.PlayerID
import com.badlogic.gdx.math.Vector2
import ecs.EntityID
import team.ColorID

case class ProxyCreationData(
  playerID: PlayerID, 
  heroID: EntityID, 
  colorID: ColorID, 
  position: Vector2, 
  entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData
