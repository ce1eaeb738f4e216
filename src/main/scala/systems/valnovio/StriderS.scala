/*
 * Drives a multi-legged enemy each fixed step while it is alive. The step poses its Spine skeleton
 * from the transform and advances the legs. It picks left, right or idle from a sensed hero
 * target, or walks back and forth when there is none. It then pushes and tilts the body toward a
 * point above its grounded legs. Last, it moves attached entities onto named bones and keeps a
 * single weak point exposed. Parts must be set up in onAddEntity before updateEntity touches them.
 */
package systems.valnovio

import com.badlogic.gdx.math.{MathUtils, Vector2 => GdxVector2}
import components.{DashTargetC, ParticleContainer, TransformC}
import components.identity.HeroC
import config.Config
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}
import entities.parts._
import zenrelia.math.{MU, Vector2R}
import systems.TransformS
import utils.SpineUtils

class StriderS(
  val mm: MessageManager,
  ts: TransformS
) extends EntitySystem[StriderCM, FixedTimeData] {

  override def onAddEntity (e: Entity, cm: StriderCM, td: FixedTimeData): Unit = {
    // Each sub-part gets the engine here, because updateEntity later resolves these parts to
    // entities and their components.
    cm.sp.heroSensor.setup(engine)
    cm.sp.hookPoints.foreach(_.setup(engine))
    cm.sp.ml.foreach(_.setup(engine))
    cm.sp.kl.setup(engine)
    cm.sp.weakPoints.foreach(_.setup(engine))
    cm.sp.rangers.foreach(_.setup(engine))
  }

  override def updateEntity (entity: Entity, dt: FixedTimeData, cm: StriderCM): Unit = {
    val pos = cm.tc.position
    if (cm.ec.alive) {
      // The transform is in meters and the skeleton in pixels. The calls run in a fixed order:
      // update, root rotation, apply, then updateWorldTransform. That order makes the bone
      // positions read further down match this step.
      cm.sp.skeleton.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter)
      cm.sp.state.update(Config.FixedDT)
      cm.sp.skeleton.getRootBone.setRotation(cm.tc.angle * MathUtils.radDeg)
      cm.sp.state.apply(cm.sp.skeleton)
      cm.sp.skeleton.updateWorldTransform()
      cm.sp.state.set("idle", 1f, true, 0f)

      cm.sp.legs.foreach { l =>
        // A leg update returning true counts as a touchdown, and a footstep particle is spawned at
        // the leg tip. This happens only when the optional particle component exists.
        val hitGround = l.update(pos, cm.sp.upDir, ts, cm.sp.legs)
        if (hitGround && cm.optional.pc != null)
          cm.optional.pc.containers += new ParticleContainer("striderFootstep", l.getLegTipPosition.toMutable, false)
      }

      // The leg order comes from the state left by the previous step, since the target logic below
      // may change the state afterwards.
      val legOrder: LegOrder =
        if (cm.sp.sm.isActive("movingLeft")) LegOrderMoveLeft
        else if (cm.sp.sm.isActive("movingRight")) LegOrderMoveRight
        else LegOrderStand
      cm.sp.legs.foreach(_.legOrder = legOrder)

      // Three or more stuck legs make the patrol below turn around.
      val legsWantingToMoveButCant = cm.sp.legs.count(_.wantsToMoveButCant)

      // keep following a living hero, otherwise take whatever the sensor reports
      val target = cm.sp.heroSensor.update(cm.tc, (sensorReported, persisted) =>
        persisted match {
          case Some(t) => if (t.comp[HeroC].sm.isActive("living")) persisted else sensorReported
          case None => sensorReported
        }
      )
      target match {
        case Some(t) =>
          // A signed distance above 8 along the up axis selects movingLeft and below -8 selects
          // movingRight. For example, 10 gives movingLeft, and 3 keeps the strider idle.
          if (MU.signedDistToAxis(t.comp[TransformC].position, cm.tc.position, cm.sp.upDir) > 8)
            cm.sp.sm.setActive("movingLeft")
          else if (MU.signedDistToAxis(t.comp[TransformC].position, cm.tc.position, cm.sp.upDir) < -8)
            cm.sp.sm.setActive("movingRight")
          else
            cm.sp.sm.setActive("idle")
        case None =>
          // With no target the strider patrols. It reverses when no leg on the leading side can
          // advance or when at least three legs are stuck. The else branch also covers idle.
          if (cm.sp.sm.isActive("movingLeft")) {
            if (!cm.sp.legs.exists(l => l.left && l.canMoveLeft) || legsWantingToMoveButCant >= 3)
              cm.sp.sm.setActive("movingRight")
          } else {
            if (!cm.sp.legs.exists(l => !l.left && l.canMoveRight) || legsWantingToMoveButCant >= 3)
              cm.sp.sm.setActive("movingLeft")
          }
      }

      val numLegsOnGround = cm.sp.legs.count(_.state == "onGround")
      // Only grounded legs anchor the body, and with none grounded no force or angle is applied
      // this step.
      if (numLegsOnGround > 0) {
        val groundLegPositions = cm.sp.legs.collect {
          case x if x.state == "onGround" => x.getLegTipPosition
        }
        val leftMost = groundLegPositions.reduce((a, b) => if (a.x < b.x) a else b)
        val rightMost = groundLegPositions.reduce((a, b) => if (a.x > b.x) a else b)
        // When the outermost grounded tips share an x, which includes a single grounded leg, the
        // body aims 24 units straight above the rightmost tip.
        val targetBasePos = if (rightMost.x > leftMost.x) {
          val minY = groundLegPositions.map(_.y).min
          val dir = new Vector2R(rightMost.x - leftMost.x, rightMost.y - leftMost.y)
          val centerPos = new Vector2R(leftMost.x + dir.x / 2, rightMost.y + dir.y / 2)
          // The tilt is the angle of the normal to the line between the outer tips, pulled toward
          // π/2 by MU.clerp with 0.3. On flat ground, where dir is (4,0), the normal is (0,4) and
          // its angle is already π/2.
          cm.sp.upDir = MU.clerp(new Vector2R(-dir.y, dir.x).angleRad(), Math.PI.toFloat/2, 0.3f)

          val xOffset = if (cm.sp.sm.isActive("movingLeft")) -1.1f
          else if (cm.sp.sm.isActive("movingRight")) 1.1f
          else 0
          val yOffset =
            // Both movingLeft cases give (leftMost.y - rightMost.y)/2. For example, tips at y 2
            // and 4 give -1, and equal heights give 0. movingRight uses the opposite sign.
            if (cm.sp.sm.isActive("movingLeft") && leftMost.y < rightMost.y) (leftMost.y-rightMost.y)/2
            else if (cm.sp.sm.isActive("movingLeft") && leftMost.y > rightMost.y) (leftMost.y-rightMost.y)/2
            else if (cm.sp.sm.isActive("movingRight") && leftMost.y < rightMost.y) (rightMost.y-leftMost.y)/2
            else if (cm.sp.sm.isActive("movingRight") && leftMost.y > rightMost.y) (rightMost.y-leftMost.y)/2
            else 0

          new GdxVector2(
            centerPos.x + MathUtils.cos(cm.sp.upDir) * 24 + xOffset,
            minY + MathUtils.sin(cm.sp.upDir) * 24 + yOffset)
        } else new GdxVector2(rightMost.x, rightMost.y + 24)

        // Horizontal pull is weighted 4.5 and vertical pull 2.3.
        val targetDir = MU.angleBetween(cm.tc.position, targetBasePos)
        cm.tc.applyForceToCenter(MathUtils.cos(targetDir) * 4.5f, MathUtils.sin(targetDir) * 2.3f)
        // An upDir of π/2 maps to body angle 0, and the body eases toward the target angle by 0.03
        // each step.
        val targetBaseAngle = cm.sp.upDir - (Math.PI.toFloat/2)
        val setAngle = MU.clerp(cm.tc.angle, targetBaseAngle, 0.03f)
        cm.tc.setAngle(setAngle)
      }

      // Each attached entity follows the bone whose name ends in its index, such as hookPoint0.
      cm.sp.hookPoints.zipWithIndex.foreach { case (hp, i) =>
        SpineUtils.matchPositionToBone(hp().comp[TransformC], cm.sp.skeleton.findBone(s"hookPoint$i"), pos)
      }

      cm.sp.ml.foreach { ml =>
        SpineUtils.matchTransformToBone(ml().comp[TransformC], cm.sp.skeleton.findBone("attack"), pos)
      }

      cm.sp.rangers.zipWithIndex.foreach { case (r, i) =>
        SpineUtils.matchTransformToBone(r().comp[TransformC], cm.sp.skeleton.findBone(s"ranger$i"), pos)
      }

      // only the first weak point that is inactive or base stays active, the others are deactivated
      var activeIndex = -1
      // The first weak point in inactive or base is set to base. Later ones in base drop to
      // inactive, and other states stay untouched. For example, states [other, inactive, base]
      // become [other, base, inactive].
      cm.sp.weakPoints.zipWithIndex.foreach { case (wp, i) =>
        SpineUtils.matchTransformToBone(wp().comp[TransformC], cm.sp.skeleton.findBone(s"weakPoint$i"), pos)
        if (activeIndex == -1 && wp().comp[DashTargetC].sm.isActive("inactive", "base")) {
          activeIndex = i
          wp().comp[DashTargetC].sm.setActive("base")
        } else if (activeIndex != -1 && wp().comp[DashTargetC].sm.isActive("base")) {
          wp().comp[DashTargetC].sm.setActive("inactive")
        }
      }

    } else {
      // A dead strider only switches off camera following; its skeleton, legs and parts are no
      // longer updated.
      cm.cf.active = false
    }

  }

}
