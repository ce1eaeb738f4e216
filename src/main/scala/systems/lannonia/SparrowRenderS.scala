/*
 * Draws each alive, visible sparrow as a rotated decal. The position is interpolated between fixed
 * ticks, and the facing eases toward either the shooter's fixed aim or the direction of travel.
 * The decal is then placed in pixel space and queued in db.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils
import com.esotericsoftware.spine._
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import zenrelia.math.Interpolation

class SparrowRenderS extends EntityRenderSubSystem[SparrowRenderCM] {

  override def onAddEntity(entity: Entity, cm: SparrowRenderCM, td: VariableTimeData): Unit = {
  }

  /**
   * Restarts track 0 only when a different animation name is requested, so calling it every frame
   * with the same name keeps the current loop running.
   */
  private def setAnimation(name: String, state: AnimationState): Any = {
    val n = state.getCurrent(0).getAnimation.getName
    if (n != name)
      state.setAnimation(0, name, true)
  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

  }

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: SparrowRenderCM): Boolean = {
    cm.ec.alive && cm.aabb.isVisible
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: SparrowRenderCM, pass: Int): Boolean = {
    cm.accum += dt.dt

    // Interpolate the position between the previous and the current fixed position
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)

    cm.tc.linearVelocity

    // A fixed aim takes priority over movement, so an aiming sparrow faces its aim direction even
    // while it moves.
    val targetDir = if (cm.ps.ps.isAimFixed)
      cm.ps.ps.getAimDir
    else
      cm.tc.linearVelocity.angleRad()

    cm.dir = Interpolation.linearAngle(cm.dir, targetDir, 0.3f)

    cm.d.get.setRotationZ(cm.dir * MathUtils.radDeg)
    cm.d.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, -0.1f)

    db.add(cm.d.get())


    false
  }
}
