/*
 * Sets a plate's trigger on while it has an ongoing contact with a hero's first fixture or with
 * any entity that has a weight component.
 */
package systems

import components.identity.{WeightC, HeroC}
import ecs.{FixedTimeData, Entity}
import ecs.system.EntitySystem

class PressurePlateS
  extends EntitySystem[PressurePlateCM, FixedTimeData] {

  override def updateEntity(entity: Entity,
                            dt: FixedTimeData,
                            cm: PressurePlateCM) = {
    
    import cm._

    // The flag is recomputed from scratch each tick, so it drops as soon as no qualifying contact
    // remains.
    tr.isTriggering =
      (tc.ongoingContacts.values.exists(t ⇒
        (t.eOther().has[HeroC] && t.otherFixtureIndex == 0) ||
        t.eOther().has[WeightC]))
  }
}
