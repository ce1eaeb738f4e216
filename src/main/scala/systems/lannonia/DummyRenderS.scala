/*
 * Draws each living dummy as its base decal, placed at a position and angle interpolated by the
 * tick fraction, scaled to 0.2, converted to pixels and added to the decal batch.
 */
package systems.lannonia

import config.Config
import ecs.{Entity, VariableTimeData}
import rendering.RenderContext

class DummyRenderS(rc: RenderContext) extends EntityRenderSubSystem[DummyRenderCM] {
  override protected def onAddEntity(entity: Entity, cm: DummyRenderCM, td: VariableTimeData): Unit = {}

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: DummyRenderCM): Boolean =
    cm.ec.alive

  override def updateEntity(entity: Entity,
                                      dt: VariableTimeData,
                                      cm: DummyRenderCM,
                                      pass: Int): Boolean = {
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    val angle = interpolateAngle(cm.i, cm.tc, dt.tickFraction)

    cm.db.get.setScale(0.2f)
    cm.db.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 1)
    // Converts radians to degrees: the constant is 180/π, so an angle of π/2 becomes 90.
    cm.db.get.setRotationZ(angle * 57.295779513082320876798154814105f)
    db.add(cm.db.get)
    false
  }
}
