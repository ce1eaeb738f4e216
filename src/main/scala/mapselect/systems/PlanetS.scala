/*
 * Rebuilds each planet's model matrix from pitch, yaw and a fixed tilt, then eases pitch and yaw
 * toward a point named by a SetCenterTargetM message. The start, target and timer fields belong to
 * the system, so every entity it updates shares one transition.
 */
package mapselect.systems

import com.badlogic.gdx.math.{MathUtils, Quaternion}
import ecs._
import ecs.messaging._
import ecs.system.EntitySystem
import mapselect.systems.PlanetS.{SetCenterTargetM, tilt}
import zenrelia.math.{EasingUtils, Interpolation, Vector3R}

class PlanetS(messages: MessageManager) extends EntitySystem[PlanetCM, VariableTimeData] {
    private var startPitch, startYaw = 0f
    private var targetPitch, targetYaw = 0f
    /**
     * ttm counts down the remaining time and startTTM holds the full duration; a message with ttm
     * of zero or less sets startTTM to 1, so progress is 1 and the angles jump straight to the
     * target.
     */
    private var ttm, startTTM = 1f

    override def updateEntity(entity: Entity, dt: VariableTimeData, cm: PlanetCM): Unit = {
        val rot = new Quaternion().setFromAxisRad(1, 0, 0, -cm.pc.pitch).mul(
            new Quaternion().setFromAxisRad(0, 1, 0, cm.pc.yaw)
        ).nor()

        // The matrix is rebuilt from identity each update using the angles from before this
        // update's easing, so it trails them by one update.
        cm.pc.modelMatrix.idt().rotate(rot).rotate(tilt)

        messages.consumeOne[SetCenterTargetM].foreach(m => {
            cm.pc.targetCenter = Some(m.modelPos)
            startPitch = cm.pc.pitch
            startYaw = cm.pc.yaw
            ttm = m.ttm
            startTTM = if (m.ttm <= 0f) { 1f } else { m.ttm }

            new Quaternion(rot).conjugate()
            val finalTarget = m.modelPos.toMutable.nor().mul(tilt).nor()

            // pitch and yaw that point at the target direction
            targetPitch = -(MathUtils.PI / 2f - MathUtils.atan2(Math.sqrt(finalTarget.x * finalTarget.x + finalTarget.z * finalTarget.z).toFloat, finalTarget.y))
            targetYaw = -MathUtils.atan2(finalTarget.x, finalTarget.z)
        })

        if (ttm > 0f) { ttm = Math.max(0f, ttm - dt.dt) }
        cm.pc.targetCenter match {
            case None =>
            case Some(_) =>
                // With a 2-second duration and 0.5 seconds left, progress is 1 - 0.25 = 0.75
                // before easing.
                cm.pc.pitch = Interpolation.linearAngle(startPitch, targetPitch, EasingUtils.inOutQuad(1 - (ttm / startTTM)))
                cm.pc.yaw = Interpolation.linearAngle(startYaw, targetYaw, EasingUtils.inOutQuad(1 - (ttm / startTTM)))

                if (ttm <= 0f) { cm.pc.targetCenter = None }
        }
        // Clamps pitch to just inside plus or minus pi/2, applied after any blending.
        cm.pc.pitch = MathUtils.clamp(cm.pc.pitch, -MathUtils.PI / 2 + 0.001f, MathUtils.PI / 2 - 0.001f)
    }
}

object PlanetS {
    def tilt: Quaternion = new Quaternion().setFromAxis(-3f, 0, -1f, -30f)
    def invTilt: Quaternion = new Quaternion(tilt).conjugate()

    case class SetCenterTargetM(modelPos: Vector3R, ttm: Float) extends Message
}
