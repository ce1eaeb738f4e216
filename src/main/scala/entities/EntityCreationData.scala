package entities

import com.badlogic.gdx.math.Vector2
import ecs.EntityID
import zenrelia.math.Vector2R
import network.PlayerData
import reflection.ReflectionUtils

import scala.reflect.runtime.universe._

sealed trait EntityCreationData
object EntityCreationData{
  /**
   * Calling .get throws if no descendant list is found.
   */
  def getClassList: List[Class[_]] = ReflectionUtils.sealedDescendants[EntityCreationData].get
}

case class HeroCreationData(playerData: PlayerData, position: Vector2, spawnpointID: EntityID) extends EntityCreationData {
  private def this() = this(null,null,new EntityID(-1))
  /**
   * Derived from playerID, e.g. playerID 3 gives 30000. The Long literal keeps the product Long.
   * Null playerData, as the no-arg constructor passes, gives -1.
   */
  val entityID: EntityID = new EntityID(if(playerData == null) -1L else playerData.playerID * 10000L)
}

/**
  * CreationData to create an RotatingBlock.
  *
  * @param position Position of the RotatingBlock in m.
  * @param size Size of the RotatingBlock in m.
  * @param entityID EntityID of the RotatingBlock.
  */
case class RotatingBlockCreationData(position: Vector2R, size: Vector2R, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  private def this() = this(null,null,new EntityID(-1))
}

/**
 * The default calls createNetworkID on every construction without an explicit ID.
 */
case class CoinCreationData(position: Vector2R, entityID: EntityID = EntityCreator.createNetworkID()) extends EntityCreationData {
  private def this() = this(null,new EntityID(-1))
}
