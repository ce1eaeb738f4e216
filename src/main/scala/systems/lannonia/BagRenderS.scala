/*
 * Draws each visible bag as two mirrored decal halves that bob against each other along the bag's
 * facing, plus two additive copies that grow and fade in a repeating pulse. Position and angle are
 * interpolated between fixed ticks using the tick fraction. All four decals share the same alpha,
 * which is taken from the bag's "recover" state when that state is active.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils
import config.Config._
import ecs.{ComponentFinder, Entity, VariableTimeData}
import zenrelia.math.{EasingUtils, MU}
import rendering.RenderContext

class BagRenderS(rc:RenderContext) extends EntityRenderSubSystem[BagRenderCM] {
  override def onAddEntity(entity: Entity, cm: BagRenderCM, td: VariableTimeData): Unit = {
  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
  }

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: BagRenderCM): Boolean = {
    // Culls bags whose visual bounding box is not on screen.
    cm.aabb.isVisible
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: BagRenderCM, pass: Int): Boolean = {
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    val angle = interpolateAngle(cm.i, cm.tc, dt.tickFraction)

    // Each offset swings between -4 and -2 at 7 radians per second; the PI phase shift keeps the
    // two halves moving opposite to each other.
    val o1 = -3+MathUtils.cos(dt.overall*7) * 1
    val o2 = -3+MathUtils.cos(dt.overall*7+MathUtils.PI) * 1

    // Projects the offsets onto the bag's facing so the halves slide along its axis.
    val ox1 = MathUtils.cos(angle) * o1
    val oy1 = MathUtils.sin(angle) * o1

    val ox2 = MathUtils.cos(angle) * o2
    val oy2 = MathUtils.sin(angle) * o2

    // While recovering, alpha follows the state machine's elapsed fraction; otherwise the bag is
    // fully opaque.
    val alpha = if (cm.sp.sm.isActive("recover")) MU.mapRange(cm.sp.sm.getTimePastFraction(), 0f, 0.5f) else 1f

    cm.db1.get().setPosition(pos.x*PixelPerMeter, pos.y*PixelPerMeter, 1f)
    // Radians become degrees; the +90 and -90 turn the two halves to face opposite ways.
    cm.db1.get().setRotationZ(angle * (360f/(MathUtils.PI*2)) + 90)
    cm.db1.get().translate(ox1, oy1, 0f)
    cm.db1.get().setScale(0.6f)
    cm.db1.get().setColor(1f, 1f, 1f, alpha)
    db.add(cm.db1.get())

    cm.db2.get().setPosition(pos.x*PixelPerMeter, pos.y*PixelPerMeter, 1f)
    cm.db2.get().setRotationZ(angle* (360f/(MathUtils.PI*2))  - 90)
    cm.db2.get().setScale(0.6f)
    cm.db2.get().translate(ox2, oy2, 0f)
    cm.db2.get().setColor(1f, 1f, 1f, alpha)
    db.add(cm.db2.get())

    // The phase wraps every 2/PI seconds, about 0.64 s, and inCubic makes it grow slowly and then
    // fast.
    val fraction = EasingUtils.inCubic((dt.overall*(MathUtils.PI/2)) % 1)
    cm.db3.get().setPosition(pos.x*PixelPerMeter, pos.y*PixelPerMeter, 1f)
    cm.db3.get().setRotationZ(angle* (360f/(MathUtils.PI*2))  + 90)
    cm.db3.get().translate(ox1, oy1, 0f)
    // At fraction 1 the pulse reaches scale 1.8 with alpha 0, so it fades out as it expands.
    cm.db3.get().setScale(0.6f * fraction * 3)
    cm.db3.get().setColor(1f, 1f, 1f, alpha * (1-fraction))
    db.add(cm.db3.get())

    cm.db4.get().setPosition(pos.x*PixelPerMeter, pos.y*PixelPerMeter, 1f)
    cm.db4.get().setRotationZ(angle* (360f/(MathUtils.PI*2))  - 90)
    cm.db4.get().setScale(0.6f * fraction * 3)
    cm.db4.get().translate(ox2, oy2, 0f)
    cm.db4.get().setColor(1f, 1f, 1f, alpha * (1-fraction))
    db.add(cm.db4.get())

    false
  }
}
