/**
 * Contains logic for a bag with a weak point
 */

package systems

import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.math.Vector2
import components.{ParticleContainer, DashTargetC, TransformC}
import ecs.{FixedTimeData, Entity}
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import zenrelia.particles.ParticleUtils

class BagS(val mm: MessageManager) extends EntitySystem[BagCM, FixedTimeData] {
  override def onAddEntity(e: Entity, cm: BagCM, td: FixedTimeData): Unit = {
    cm.sp.weakPoint.setup(engine)
    if(cm.optional.par != null) {
      // When a particle component is present, queues a "bag" effect at a copy of the current
      // position, turned a quarter turn from the bag's angle.
      cm.optional.par.containers += new ParticleContainer("bag", new Vector2(cm.tc.position), false,
      (pe: ParticleEffect) => ParticleUtils.setAngle(pe, cm.tc.angle + math.Pi.toFloat / 2), false)
    }
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: BagCM): Unit = {
    val pos = cm.tc.position
    // Steps the bag's state machine once before its state is read below.
    cm.sp.sm.update(1)

    if(cm.sp.sm.getActive == "alive") {
      val wp = cm.sp.weakPoint()
      // Keeps the weak point on the bag, turned pi/2 from the bag's angle.
      wp.comp[TransformC].setTransform(cm.tc.position, cm.tc.angle + math.Pi.toFloat / 2)
      if (wp.comp[DashTargetC].sm.isActive("hit", "dead") && !cm.sp.sm.isActive("dying", "dead") ) {
        // A hit or dead weak point sends a bag that is not dying or dead into "recover". Otherwise
        // the weak point resets to "base" with multiplicity 1.
        cm.sp.sm.setActive("recover")
      } else {
        wp.comp[DashTargetC].sm.setActive("base")
        wp.comp[DashTargetC].multiplicity = 1
      }
    } else {
      val wp = cm.sp.weakPoint()
      // In any state other than "alive", the weak point is held inactive.
      wp.comp[DashTargetC].sm.setActive("inactive") // turn off weak point
    }
  }
}
