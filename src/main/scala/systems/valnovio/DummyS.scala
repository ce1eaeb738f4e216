/*
 * Runs a stationary target enemy through the same alive, dying and dead cycle as ChaserS, but
 * without shooting or chasing. Its weak point is set up when the entity is added and kept on the
 * body's centre each alive tick. When the weak point is hit or dead, the dummy switches to dying,
 * spins, and is finally marked not alive.
 */
package systems.valnovio

import com.badlogic.gdx.math.MathUtils
import components.{DashTargetC, TransformC}
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}
import entities.EntityCreator.Context
import systems.TransformS

class DummyS(implicit val mm: MessageManager, ts: TransformS, context: Context) extends EntitySystem[DummyCM, FixedTimeData] {
  override def onAddEntity(e: Entity, cm: DummyCM, td: FixedTimeData): Unit = {
    cm.sp.weakPoint.setup(engine)
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: DummyCM): Unit = {
    val pos = cm.tc.position

    cm.sp.sm.update(1)

    //entity behaviour
    cm.sp.sm.getActive match {
      case "alive" =>
        //update weakPoint
        val wp = cm.sp.weakPoint()
        // Unlike the chaser, the weak point sits at the centre itself, rotated a quarter turn.
        wp.comp[TransformC].setTransform(
          cm.tc.position,
          cm.tc.angle - MathUtils.PI / 2)

        //if weakpoint is dead -> die
        if (wp.comp[DashTargetC].sm.isActive("hit", "dead") && !cm.sp.sm.isActive("dying", "dead")) {
          cm.sp.sm.setActive("dying")
        }
        
      case "dying" =>
        //make enemy rotate fast
        val af = if (dt.tick % 6 < 3) MathUtils.random(20, 30) else -MathUtils.random(20, 30)
        cm.tc.applyAngularImpulse(af)

      case "dead" =>
        //dying animation is done. Remove entity
        cm.ec.alive = false
        cm.tc.activeQueue.add("DummyS", 1, false)
    }
  }

}
