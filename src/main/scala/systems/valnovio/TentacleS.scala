/*
 * Drives a fixed enemy tentacle each fixed tick: it looks for the hero by line of sight from the
 * tentacle tip, then picks between turning, stabbing and idling, and poses its Spine skeleton to
 * match. onAddEntity must run first, because it caches the IK constraint and bones that
 * updateEntity reads. Each tick the skeleton is placed and animated, and the weak-point entity
 * follows its bone. The state machine then branches, and animation events start and end the stab
 * motion; a stab end fires a projectile along the stab direction. A second IK constraint is
 * blended in while stabbing and blended out otherwise.
 */
package systems.valnovio

import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.MathUtils._
import components.identity.GroundC
import components.{ActiveC, DashTargetC, EnemyProjectileC, TransformC}
import config.Config
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}
import entities.EntityCreator.Context
import zenrelia.math.{MU, Vector2R}
import systems.TransformS
import utils.SpineUtils

object TentacleS {
  // in meters
  val skeletonOffset = new Vector2R(0f, 0f)
}

class TentacleS(val mm: MessageManager, val phy: TransformS)(implicit context: Context) extends EntitySystem[TentacleCM, FixedTimeData] {

  /**
   * The bone and constraint names must exist in the skeleton, because updateEntity uses these
   * fields with no null checks.
   */
  override def onAddEntity(e: Entity, cm: TentacleCM, td: FixedTimeData): Unit = {
    cm.ps.ps.setup(engine)
    cm.sp.weakPoint.setup(engine)
    cm.sp.state.set("idle", 0.25f, loop = true, 0, force = true, MathUtils.random(0f, 1f)) // randomize idle a bit
    cm.goal = cm.sp.skeleton.findIkConstraint("goal")
    cm.tip = cm.sp.skeleton.findBone("tip")
    cm.tipTip = cm.sp.skeleton.findBone("tipTip")
    cm.weakPoint = cm.sp.skeleton.findBone("weakPoint")
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: TentacleCM): Unit = {
    // Once the dead branch clears alive, later ticks skip the entity entirely.
    if (cm.ec.alive) {
      val pos = cm.tc.position
      // These use the bones' world transforms as last computed, which is the pose from the
      // previous tick.
      val tipPos = SpineUtils.local2World(cm.tip, pos, TentacleS.skeletonOffset)
      val tipTipPos = SpineUtils.local2World(cm.tipTip, pos, TentacleS.skeletonOffset)
      // the hero is only seen when no ground lies between the tip and it
      val target = cm.sp.heroSensor.update(cm.tc, (target, from, to) => {
        !phy.raycastSimple(tipPos, to, (fixture, entity) => entity.has[GroundC]).isDefined
      })
      var needsTurning = false
      if ((cm.sp.sm.isActive("idle") || cm.sp.sm.isActive("appear")) && cm.sp.canTurn) {
        target match {
          case Some(t) =>
            val ttc = t.comp[TransformC]
            // The axis points opposite the transform angle. With angle 0 the axis is (-1,0), so a
            // hero at -x gives dot 1, and a tentacle not facing left must turn.
            val axis = new Vector2R(cos(cm.tc.angle - MathUtils.PI), sin(cm.tc.angle - MathUtils.PI))
            val diff = new Vector2R(ttc.position.x - cm.tc.position.x, ttc.position.y - cm.tc.position.y)
            diff.nor()
            val dot = diff.dot(axis)

            if ((dot > 0 && !cm.sp.left) || (dot < -0 && cm.sp.left)) {
              needsTurning = true
            }
          case None =>
        }
      }
      // The skeleton works in pixels and degrees, so meters are scaled by PixelPerMeter and
      // radians are converted; a negative x scale mirrors it when facing left.
      cm.sp.skeleton.setPosition(
        (pos.x + TentacleS.skeletonOffset.x) * Config.PixelPerMeter,
        (pos.y + TentacleS.skeletonOffset.y) * Config.PixelPerMeter)
      cm.sp.skeleton.getRootBone.setRotation(cm.tc.angle * MathUtils.radiansToDegrees)
      cm.sp.skeleton.getRootBone.setScale(if (cm.sp.left) -1f else 1f, 1)

      // The order matters: advance the state, apply it to collect events, then recompute world
      // transforms so the bone reads below reflect this tick.
      cm.sp.state.update(Config.FixedDT)
      val events = cm.sp.state.apply(cm.sp.skeleton)
      cm.sp.skeleton.updateWorldTransform()

      val wp = cm.sp.weakPoint.apply()
      SpineUtils.matchTransformToBone(wp.comp[TransformC], cm.weakPoint, pos)
      // A hit or dead weak point sends the tentacle to vanish unless it is already vanishing or
      // dead. Otherwise the weak point can't be targeted while hidden or appearing.
      if (wp.comp[DashTargetC].sm.isActive("hit", "dead") &&
        !cm.sp.sm.isActive("vanish", "dead")) {
        cm.sp.sm.setActive("vanish")
      } else {
        if (cm.sp.sm.isActive("appear", "hidden")) {
          wp.comp[DashTargetC].sm.setActive("inactive")
        }
        else if (cm.sp.sm.isActive("idle", "stab", "turn")) {
          wp.comp[DashTargetC].sm.setActive("base")
        }
      }

      cm.sp.sm.update(1)
      cm.sp.sm.getActive match {
        case "hidden" =>
          // A hidden tentacle appears only when it sees a target and its awake flag is set.
          if (target.isDefined && cm.sp.awake) {
            cm.sp.sm.setActive("appear")
          }
        case "appear" =>
        case "idle" =>
          // Turning wins over stabbing. A stab needs a visible target and no turn; otherwise the
          // idle animation is requested again without forcing.
          if (needsTurning && cm.sp.canTurn) {
            cm.sp.sm.setActive("turn")
            cm.sp.state.set("turn", 0.3f, false, 0.2f)
          }
          else if (target.isDefined && !needsTurning) {
            cm.sp.sm.setActive("stab")
            cm.sp.state.set("stab", 2f, loop = false, 2f, force = true)
            // On entering stab, the code records the hero position, aims from the tip to it, and
            // puts the IK goal at the tip so the stab starts from the current pose.
            cm.sp.targetPos.set(target.get.comp[TransformC].position)
            val tipPos = SpineUtils.local2World(cm.tip, pos, TentacleS.skeletonOffset)
            cm.sp.stabDir = MU.angleBetween(tipPos, cm.sp.targetPos)
            cm.sp.stabPos.set(tipPos)
            // IK targets are positioned in root-bone space, hence the world-to-local conversion.
            val local = SpineUtils.world2LocalR(cm.sp.stabPos, pos, TentacleS.skeletonOffset, cm.sp.skeleton.getRootBone)
            cm.goal.getTarget.setPosition(local.x, local.y)
            cm.ps.ps.step(tipTipPos, target)
          } else {
            cm.sp.state.set("idle", 0.25f, true, 1, force = false, MathUtils.random(0f, 1f))
          }
        case "stab" =>
          cm.ps.ps.step(tipTipPos, target)
          // Until stabStart arrives, direction and start point keep tracking the tip; after it,
          // they freeze while stabPos moves.
          if (!cm.sp.isStabbing) {
            val tipPos = SpineUtils.local2World(cm.tip, pos, TentacleS.skeletonOffset)
            cm.sp.stabDir = MU.angleBetween(tipPos, cm.sp.targetPos)
            cm.sp.stabPos.set(tipPos)
          }
          cm.sp.state.set("stab", 2f, loop = false, 2f)
          if (cm.sp.state.hasPlayedAtLeastOnce) {
            cm.sp.sm.setActive("idle")
          }
        case "turn" =>
          cm.sp.state.set("turn", 0.3f, false, 0.2f)
          // Facing flips only after the turn animation has played once, so the mirroring scale
          // changes on the next tick.
          if (cm.sp.state.hasPlayedAtLeastOnce) {
            cm.sp.sm.setActive("idle")
            cm.sp.left = !cm.sp.left
            cm.sp.state.set("idle", 0.25f, true, 0, force = false, MathUtils.random(0f, 1f)) // randomize idle a bit
          }
        // Vanish keeps forcing the weak point dead each tick.
        case "vanish" =>
          cm.sp.isStabbing = false
          cm.sp.weakPoint.apply.comp[DashTargetC].sm.setActive("dead")
        case "dead" =>
          // The camera-following component is optional and may be null.
          if (cm.optional.cf != null) {
            cm.optional.cf.active = false
          }
          cm.ec.alive = false
          cm.sp.isStabbing = false
        case _ =>
      }

      // stabPos moves along stabDir at 10 m/s, so a 0.02 s step moves it 0.2 m, and the IK goal
      // follows it.
      if (cm.sp.isStabbing) {
        val speed = 10f
        cm.sp.stabPos
        cm.sp.stabPos.add(
          MathUtils.cos(cm.sp.stabDir) * Config.FixedDT * speed,
          MathUtils.sin(cm.sp.stabDir) * Config.FixedDT * speed)
        val local = SpineUtils.world2LocalR(cm.sp.stabPos, pos, TentacleS.skeletonOffset, cm.sp.skeleton.getRootBone)
        cm.goal.getTarget.setPosition(local.x, local.y)
      }

      if (events.nonEmpty) {
        events.foreach(e =>
          e.getData.getName match {
            case "stabStart" =>
              // Animation events set here decide whether the IK goal moves on the next ticks.
              cm.sp.isStabbing = true
            case "stabEnd" =>
              cm.sp.isStabbing = false
              if (!cm.sp.sm.isActive("vanish", "dead")) {
                // Each bullet is activated, given ttl 300 and speed 20 along stabDir, which
                // shadows the dir argument, and placed at the tip-tip with that angle; the sound
                // plays only on a real client.
                cm.ps.ps.tryToShoot((bullet, dir, index) => {
                  val ebC = bullet().comp[EnemyProjectileC]
                  val mTC = bullet().comp[TransformC]
                  val aC = bullet().comp[ActiveC]
                  aC.active = true
                  ebC.ttl = 300
                  val dir = cm.sp.stabDir
                  val velX = cos(dir) * 20
                  val velY = sin(dir) * 20
                  mTC.setLinearVelocity(velX, velY)
                  mTC.setTransform(tipTipPos, dir)
                  if (context.isRealClient) {
                    audio.SoundManager.playSound("sparrow/shoot", 0.2f, tipTipPos)
                  }
                  cm.sp.lastShootTick = dt.tick
                })
              }
            case _ =>
          }
        )
      }

      // While stabbing, goal2 aims at the recorded hero position and its mix climbs by 0.05 per
      // tick up to 1; otherwise it falls to 0. A full blend therefore takes 20 ticks.
      val goal2 = cm.sp.skeleton.findIkConstraint("goal2")
      if (cm.sp.sm.isActive("stab")) {
        val goalPos = cm.sp.targetPos
        val local = SpineUtils.world2LocalR(goalPos, pos, TentacleS.skeletonOffset, cm.sp.skeleton.getRootBone)
        goal2.getTarget.setPosition(local.x, local.y)

        val mix = Math.min(1f, goal2.getMix + 0.05f)
        goal2.setMix(mix)
      } else {
        val mix = Math.max(0f, goal2.getMix - 0.05f)
        goal2.setMix(mix)
      }
    }
  }
}
