/*
 * Simulates water each fixed tick against a wave height sampled at the entity's x and the current
 * tick. Within 0.5 above that surface or below it, the entity is flagged as swimming. It then gets
 * queued damping, depth-based buoyancy, a constant leftward tide and paddling particles. A fast
 * entry also plays a dive effect and sound. Leaving the water clears the flag and the damping
 * entry.
 */
package systems

import audio.SoundManager
import com.badlogic.gdx.math.Vector2
import components.ParticleContainer
import config.Config
import ecs.{Entity, FixedTimeData}
import ecs.system.EntitySystem
import zenrelia.particles.ParticleUtils
import systems.lannonia.SurfaceRenderS

class SwimmingS extends EntitySystem[SwimmingCM, FixedTimeData] {

  override def onAddEntity(e: Entity, cm: SwimmingCM, td: FixedTimeData): Unit = {

  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: SwimmingCM): Unit = {

    // Height is sampled in pixels, converted back to meters and lowered by 0.1.
    val surfaceY = SurfaceRenderS.getHeight(cm.tc.position.x * Config.PixelPerMeter, 0, dt.tick) / Config.PixelPerMeter - 0.1f
    if (cm.tc.position.y - 0.5f < surfaceY) {
      val isUnderwater = cm.tc.position.y < surfaceY - 1

      // Dive effects fire only on the tick the entity switches from not swimming to swimming.
      if (!cm.sp.swimming) {
        //Dive enter
        if (cm.tc.linearVelocity.len2 > 150) {
          if (cm.optional.par != null) {
            cm.optional.par.containers += new ParticleContainer("heroDive", cm.tc.position, true)
            SoundManager.playSound("hero/dive", 1, new Vector2(cm.tc.position))
          }
        }
      }
      cm.sp.swimming = true
      // Keyed by "SwimmingS" so the removal below drops the same entry.
      cm.tc.linearDampingQueue.add("SwimmingS", 1, 6)

      // Force is 120 per meter of depth, capped at 80. At 0.5 m deep it is 60, and at 1 m it is
      // capped at 80. Just above the surface the value is negative, so 0.25 m above gives -30 and
      // pulls the entity down.
      val diff = Math.min(80, (surfaceY - cm.tc.position.y) * 120)
      val tide = 4
      cm.tc.applyForceToCenter(-tide, diff)

      if (cm.optional.par != null) {
        cm.optional.par.containers += new ParticleContainer("heroPaddling", cm.tc.position, true, pe => {
          ParticleUtils.setAngle(pe, cm.tc.linearVelocity.angleRad())
          ParticleUtils.setVelocity(pe, cm.tc.linearVelocity.len())
        })
      }
    } else {
      cm.sp.swimming = false
      cm.tc.linearDampingQueue.remove("SwimmingS")
    }
  }
}
