/*
 * Draws a heller rotated toward its aim, with five charges circling it, all at the entity's
 * interpolated position.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils
import config.Config
import ecs.{Entity, VariableTimeData}

class HellerRenderS extends EntityRenderSubSystem[HellerRenderCM] {

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: HellerRenderCM, pass: Int): Boolean = {
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)

    // The target is 1.8π radians when the aim is flipped and zero otherwise; update then moves the
    // current value toward it.
    if (cm.m.flippedAim)
      cm.rot.set(MathUtils.PI * 1.8f, (from, to) => 3f)
    else
      cm.rot.set(0f, (from, to) => 3f)

    cm.rot.update(dt.dt)

    cm.d.get.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, -0.1f)
    cm.d.get.setRotationZ(cm.rot.get * MathUtils.radiansToDegrees)

    // charges orbit the heller and pull in while the rotation is transitioning
    cm.charges.zipWithIndex.foreach{case (c, i) =>
        // The charges sit 2π/5 apart, so charge 2 sits at the current rotation plus 144 degrees.
        val dir = cm.rot.get + i * MathUtils.PI2 / cm.charges.length

        // Example: a getTTMFraction of 0 gives a 1.3 m radius and a scale of 0.4; at 0.5, both
        // halve.
        c.get.setPosition((pos.x + MathUtils.cos(dir) * 1.3f * (1 - cm.rot.getTTMFraction)) * Config.PixelPerMeter,
                          (pos.y + MathUtils.sin(dir) * 1.3f * (1 - cm.rot.getTTMFraction)) * Config.PixelPerMeter, 0f)
        c.get.setScale(0.4f * (1 - cm.rot.getTTMFraction))
        db.add(c.get)
    }

    db.add(cm.d.get)

    false
  }

}
