/*
 * Pushes a slinger along its chain each tick: while unhooked it is pulled from the second chain
 * vertex back toward the first, and while hooked it is pushed the other way with more force. It
 * then switches hookability for all player colors off at the elastic band's lower limit or during
 * the 15 ticks after release, and back on afterwards.
 */
package systems

import com.badlogic.gdx.math.Vector2
import components.JointC
import components.ParticleContainer
import components.PrismaticJointInfo
import ecs.ComponentFinder
import ecs.Entity
import ecs.FixedTimeData
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import team.PlayerColors
import ecs.utils.Tick

class SlingerS(val mm: MessageManager) extends EntitySystem[SlingerCM, FixedTimeData] {

  override def onAddEntity(entity: Entity, cm: SlingerCM, td: FixedTimeData) = {
    import cm._
    // Prepares the elastic band reference once when the entity joins, before updateEntity reads
    // the band's joint through it.
    s.elasticBandRef.setup(engine)
  }

  def onBegin(dt: FixedTimeData, cf: ComponentFinder): Unit = {
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: SlingerCM) = {
    import cm._
    if (cm.h.hookedBy.isEmpty) {
      val t2 = new Vector2()
      val from = cm.c.vertices(0)
      val to = cm.c.vertices(1)
      t2.set((to.x - from.x), (to.y - from.y)).nor()
      // With speed 2 and a unit direction of (1, 0), the force is (-60, 0), pointing from the
      // second vertex back toward the first.
      t2.scl(-cm.s.speed * 30.0f)
      tc.applyForceToCenter(t2.x, t2.y)
    } else {
      // Only true on the first hooked tick, since hooked still holds last tick's state; the hook
      // particle effect then spawns once at the current position.
      if (!cm.hooked) {
        if (cm.optional.par != null) {
          cm.optional.par.containers +=
            new ParticleContainer("hookLineHook", new Vector2(tc.position), true)
        }
      }

      val t2 = new Vector2()
      val from = cm.c.vertices(0)
      val to = cm.c.vertices(1)
      t2.set((to.x - from.x), (to.y - from.y)).nor()
      // The force is reversed and larger than when unhooked: speed 2 with direction (1, 0) gives
      // (200, 0).
      t2.scl(cm.s.speed * 100)
      tc.applyForceToCenter(t2.x, t2.y)

      // Refreshed on every hooked tick, so after release the tick difference counts ticks since
      // the last hooked one.
      cm.s.lastHookTick = dt.tick
    }
    // Saved for the next tick's first-hook check.
    cm.hooked = cm.h.hookedBy.nonEmpty

    val jointInfo =
      cm.s.elasticBandRef().comp[JointC].getJointInfo[PrismaticJointInfo]
    // True when the prismatic joint has reached or passed its lower translation limit.
    val atLowerLimit = jointInfo.getJointTranslation <= jointInfo.getLowerLimit
    // No hooking at the lower limit or within 15 ticks after being released
    if (atLowerLimit || (dt.tick - cm.s.lastHookTick < Tick(15) && cm.h.hookedBy.isEmpty)) {
      cm.h.hookingAllowedBy --= PlayerColors.COLORS_ALL
    }
    // Hooking is allowed again 15 ticks after being released
    if (dt.tick - cm.s.lastHookTick >= Tick(15) && cm.h.hookedBy.isEmpty) {
      // Runs after the removal, so once 15 ticks have passed while unhooked, colors return even at
      // the lower limit; for example, if the slinger was last hooked on tick 100, ticks 101 to 114
      // remove all colors and tick 115 adds them back.
      cm.h.hookingAllowedBy ++= PlayerColors.COLORS_ALL
    }
  }
}
