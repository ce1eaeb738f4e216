/*
 * Draws each visible laser that is not sleeping. It draws a base decal at the laser's interpolated
 * position, turned to its base's angle, and, depending on the state, a dashed aiming line and/or a
 * solid beam to the ground hit point. Positions are in metres and are multiplied by
 * Config.PixelPerMeter before anything is queued to db (decals) or shb (lines). The laser's state
 * machine drives the decal scale, line color, line thickness and which lines appear.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import components.identity.LaserBaseC
import components.TransformC
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import rendering.{DashedRectLineData, RectLineData, RenderContext}

class LaserRenderS(rc: RenderContext) extends EntityRenderSubSystem[LaserRenderCM] {
  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: LaserRenderCM): Boolean = {
    cm.aabb.isVisible && !cm.laser.sm.isActive("sleeping")
  }
  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: LaserRenderCM, pass: Int): Boolean = {
    // Read before the drawing work so it can be compared with the state read again further down.
    val prevState = cm.laser.sm.getActive()

    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    interpolateAngle(cm.i, cm.tc, dt.tickFraction)

    val base = cm.laser.base().comp[LaserBaseC]
    // The decal's rotation comes from the base entity's transform, not from the laser's own
    // interpolated angle.
    val baseAngle = cm.laser.base().comp[TransformC].angle

    val tx = pos.x * Config.PixelPerMeter
    val ty = pos.y * Config.PixelPerMeter

    // While waking up, the decal grows with the state's elapsed fraction, and a non-standalone
    // laser is half size; e.g. 0.5 through wakingUp and not standalone gives 0.5 * 0.5 = 0.25, so
    // setScale gets 0.075.
    val scale = (if(cm.laser.sm.isActive("wakingUp")) cm.laser.sm.getTimePastFraction() else 1.0f) * (if (cm.laser.standalone) 1.0f else 0.5f)
    cm.d.get.setPosition(tx, ty, 0.5f)
    cm.d.get.setScale(0.3f * scale)
    // The base angle is in radians and the decal rotation is in degrees, so it is multiplied by
    // 180/π.
    cm.d.get.setRotationZ(baseAngle * 57.295779513082320876798f)
    db.add(cm.d.get)

    val state = cm.laser.sm.getActive()

    // Charging and shooting lines are opaque red; every other state uses half-transparent red.
    val color = state match {
      case "shooting" => new Color(1, 0.0f, 0.0f, 1.0f)
      case "charging" => new Color(1, 0.0f, 0.0f, 1.0f)
      case _ => new Color(1, 0.0f, 0.0f, 0.5f)
    }

    val groundHitPos = cm.laser.groundHitPosition

    // Lines are drawn only when neither the state read at the start nor the one read now is
    // cooling.
    if(state != "cooling" && prevState != "cooling") {
      val thickness = state match {
        // While charging, the beam widens from 0 to 0.9 with elapsed time; e.g. 40% through
        // charging gives 0.36.
        case "charging" => 0.9f * cm.laser.sm.getTimePastFraction()
        case "shooting" => 2.0f
        case _          => 0.9f
      }

      state match {
        // Idle and charging show the dashed aiming line at a fixed width of 0.9, whatever
        // thickness was chosen.
        case "idle" | "charging" =>
          shb.add(new DashedRectLineData(
            pos.x * Config.PixelPerMeter,
            pos.y * Config.PixelPerMeter,
            groundHitPos.x * Config.PixelPerMeter,
            groundHitPos.y * Config.PixelPerMeter,
            0.9f,
            10.0f, 0.0f, color))
        case _ =>
      }
      state match {
        // Charging overlays the growing solid line on top of the dashed one.
        case "charging" =>

        shb.add(new RectLineData(
          pos.x * Config.PixelPerMeter,
          pos.y * Config.PixelPerMeter,
          groundHitPos.x * Config.PixelPerMeter,
          groundHitPos.y * Config.PixelPerMeter,
          thickness,
          color))
        // Shooting draws only the solid beam, at width 2.
        case "shooting" =>
          shb.add(new RectLineData(
            pos.x * Config.PixelPerMeter,
            pos.y * Config.PixelPerMeter,
            groundHitPos.x * Config.PixelPerMeter,
            groundHitPos.y * Config.PixelPerMeter,
            thickness,
            color))
        case _ =>
      }
    }

    false
  }
}
