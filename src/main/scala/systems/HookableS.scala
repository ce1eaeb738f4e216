/*
 * Rebuilds, each tick, which players are hooked onto each hookable entity by reading the active
 * rope joints.
 */
package systems

import ecs._
import ecs.system.BaseSystem
import components._
import scala.collection.JavaConversions._
import client.PlayerID
import components.identity.HeroC

class HookableS extends BaseSystem[FixedTimeData] {
  override def update(td: FixedTimeData, cf: ComponentFinder) = {
    val hookables = cf.getAll(classOf[HookableC])
    val joints = cf.getAll(classOf[JointC])
    //remove hookedby data
    for(h <- hookables) {
      // Clearing first drops hooks whose joints have ended since the last tick.
      h.hookedBy.clear
    }
    //collect hookedby data
    for(j <- joints) {
      j.jointInfo match {
        case ropeJoint: RopeJointInfo => {
          // Only active joints with both ends present and a hero at end A count as a hook.
          if(ropeJoint.isActive && ropeJoint.getEntityA.isDefined && ropeJoint.getEntityB.isDefined && ropeJoint.getEntityA.get.has[HeroC]) {
            val playerID = ropeJoint.getEntityA.get.comp[HeroC].playerData.playerID
            // The ID of the hero's player is added to the hookable component of the entity at end
            // B.
            ropeJoint.getEntityB.get.comp[HookableC].hookedBy += playerID
          }
        }
        case _ => {}
      }
    }
  } 
}
