/*
 * Draws an expanding, fading ring at each edge-impulse entity that passes the filter. The ring is
 * the decal held in EdgeImpulseCM. The entity's own accumulator drives the animation: it grows by
 * each frame's dt, and the ring's size and alpha are derived from it by a modulo.
 */
package systems.lannonia

import com.badlogic.gdx.math.Vector2
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import zenrelia.Implicits._
import zenrelia.math.EasingUtils

class EdgeImpulseRenderS extends EntityRenderSubSystem[EdgeImpulseCM] {

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}
  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  /**
   * An entity is drawn only if all four hold: it is visible, its EdgeImpulseC is active, it is
   * above y = 3, and at least one entry exists in hookingAllowedBy.
   */
  override def preFilter(entity: Entity, dt: VariableTimeData, cm: EdgeImpulseCM): Boolean = {
    cm.aabb.isVisible && cm.kl.isActive && cm.tc.position.y > 3 &&
      cm.hc.hookingAllowedBy.nonEmpty
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: EdgeImpulseCM, pass: Int): Boolean = {
    val pos = interpolatePosition(cm.i,cm.tc,dt.tickFraction)
    cm.accumulator += dt.dt
    // The radius cycles through [0, 0.21). For example, an accumulator of 0.4 gives 2.2 % 3 = 2.2,
    // so the radius is 0.154. Each loop lasts 3 / 5.5 of a dt unit.
    val radius: Float = ((cm.accumulator * 5.5f) % 3) * 0.07f
    // The alpha runs from 1 at radius 0 toward 0 at the largest radius, so the ring fades as it
    // grows. For the radius 0.154 above, the eased input is about 0.27.
    val alpha: Float = EasingUtils.outQuad(1 - (radius / 0.21f))
    // Positions are in meters, so they are scaled to pixels for the decal.
    cm.circle.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0)
    cm.circle.get.setScale(radius * 0.3f)
    cm.circle.get.setColor(1, 1, 1, alpha)
    db.add(cm.circle.get)
    false
  }
}
