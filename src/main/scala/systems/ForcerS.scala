/*
 * Each fixed step, ForcerS pushes every hero touching a forcer entity by the forcer's force
 * applied at the hero's center.
 */
package systems

import components.identity.HeroC
import components._
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}

class ForcerS extends EntitySystem[ForcerCM, FixedTimeData] {
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: ForcerCM): Unit = {

    // Only contacts on the other entity's fixture index 0 count, and only when that entity has
    // both HeroC and TransformC.
    cm.tc.ongoingContacts.values.filter(t => t.otherFixtureIndex == 0 && t.eOther().has[HeroC, TransformC]).foreach(x => {
      val other = x.eOther()
      val vel = other.comp[TransformC].linearVelocity
      val force = cm.f.force
      other.comp[TransformC].applyForceToCenter(
        force.x, force.y
      )
    })
  }
}
