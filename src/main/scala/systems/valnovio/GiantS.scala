/*
 * Drives each live giant entity once per fixed step: it advances the giant's named state machine
 * and, from the active state, picks Spine animations and movement forces, then poses the skeleton
 * and reacts to the animation events fired that step. After posing, it moves the giant's child
 * entities (tentacle, laser, front stomper, hook points, weak points) onto skeleton bones so they
 * follow the drawn body. Weak point states feed a hit phase that only grows, and that phase
 * decides which weak points and hook points are usable. Once every weak point is hit or dead the
 * giant enters "dying", and "dead" stops further updates by clearing alive. Child entities are set
 * up in onAddEntity before any update reads them.
 */
package systems.valnovio

import audio.SoundManager
import com.badlogic.gdx.math.{MathUtils, Vector2}
import components.{DashTargetC, HookableC, HittableC, ParticleContainer, PlayerKillerC, TransformC}
import components.identity._
import config.Config
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}
import zenrelia.assets.IMParticleEffect
import zenrelia.math.{EasingUtils, Vector2R}
import scripting.ScriptingS.RunScriptM
import systems.CameraS.ScreenShakeM
import systems.TransformS
import team.PlayerColors
import utils.SpineUtils
import utils.SpineUtils._

object GiantS {
  /**
   * Offset in world units from the physics position to the skeleton origin; every world/skeleton
   * conversion below adds it, so changing it shifts the drawn body, the IK targets and every
   * bone-attached child entity together.
   */
  val skeletonOffset = new Vector2R(0, -9.2f)
}

/**
 * Takes the message manager, used for screen shakes and script messages, and the transform system,
 * used for the ground raycast, as implicit parameters.
 */
class GiantS(implicit val mm: MessageManager, phyS: TransformS) extends EntitySystem[GiantCM, FixedTimeData] {

  import GiantS._

  /**
   * Each child entity held by the identity component is set up with the engine here, before
   * updateEntity reads their components through apply calls.
   */
  override def onAddEntity(e: Entity, cm: GiantCM, td: FixedTimeData): Unit = {
    cm.sp.frontStomper.setup(engine)
    cm.sp.tentacle.setup(engine)
    cm.sp.laser.setup(engine)
    cm.sp.hookPoints.foreach(_.setup(engine))
    cm.sp.weakPoints.foreach(_.setup(engine))
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: GiantCM): Unit = {
    // Once "dead" has cleared alive, the giant is frozen: no state, animation or child-entity
    // updates run.
    if (!cm.ec.alive)
      return

    // Both stomp sensors are polled every step before the state match, but "walk" uses only the
    // one on the facing side.
    val leftStompTarget = cm.sp.leftStompSensor.update(cm.tc)
    val rightStompTarget = cm.sp.rightStompSensor.update(cm.tc)

    // The tilt follows the average ground direction only while the giant is grounded and walking;
    // in every other case the target is level (0).
    val targetRotation = if (cm.fc.isOnGround && cm.sp.sm.isActive("walk")) cm.fc.averageGroundVector.angleRad() else 0
    cm.sp.rotation = EasingUtils.linear(0.01f, cm.sp.rotation, targetRotation) //this is needed to transition between ground vectors and falling

    val vel = cm.tc.linearVelocity
    val pos = cm.tc.position

    cm.sp.sm.update(1)

    cm.sp.sm.getActive match {
      // Sitting faces left and hides the tentacle; this branch never chooses a next state.
      case "sit" =>
        cm.sp.left = true
        cm.sp.state.set("sit", 0.2f, loop = true, mix = 0.1f)
        cm.sp.tentacle().comp[TentacleC].sm.setActive("hidden")
      case "talk" =>

      case "hidden" =>

      case "standUp" =>

      // The landing animation plays once and then hands over to "idle".
      case "land" =>
        cm.sp.state.set("land", 1, loop = false, mix = 0f)
        if (cm.sp.state.hasPlayedAtLeastOnce) {
          cm.sp.sm.setActive("idle")
        }

      case "idle" =>
        cm.sp.sm.setActive("walk")

      case "walk" =>
        // On ground, a target in the facing-side stomp sensor starts a front stomp and records its
        // x as the rear foot's ground x; otherwise the giant keeps walking and may turn. Off
        // ground it drops to "idle", which sets "walk" again on the next step.
        if (cm.fc.isOnGround) {

          (if (cm.sp.left) leftStompTarget else rightStompTarget) match {
            case Some(t) =>
              cm.sp.state.set("stompFront", 0.25f, loop = false, mix = 0.4f, force = true)
              cm.sp.sm.setActive("stompFront")
              val pos = t.comp[TransformC].position
              cm.sp.rearFootGroundPosition.x = pos.x
              cm.sp.rearFootFixed = false

            case None =>
              cm.sp.state.set("walk", 0.22f, loop = true, mix = 0.9f, force = false, startTime = 0.375f)

              //TODO: add an onEnter method to giant FSM
              if (cm.fc.rightWallVector.isDefined && !cm.sp.left || cm.fc.leftWallVector.isDefined && cm.sp.left) {
                // Facing a wall on the side it walks toward makes the giant turn; the facing flag
                // itself flips later, on the animation's "turn" event.
                cm.sp.sm.setActive("turn")
              }
              // The ray runs from the body to a point 14 left and 10 below it; if it hits no
              // GroundC entity while the giant faces left, there is no floor ahead and the giant
              // turns. This check runs only for the left side.
              val leftGroundHit = phyS.raycastSimple(cm.tc.position, new Vector2(cm.tc.position.x - 14, cm.tc.position.y - 10), (fixture, entity) => {
                entity.compOption[GroundC].fold(false)(_ => true)
              })
              if (leftGroundHit.isEmpty && cm.sp.left) {
                cm.sp.sm.setActive("turn")
              }

              // The push follows the ground vector on the facing side, scaled by 885; with no
              // ground vector on that side both forces stay 0. Example: facing right on a ground
              // vector of (1, 0) gives a force of (885, 0).
              var hForce = 0f
              var vForce = 0f
              if (!cm.sp.left && cm.fc.rightGroundVector.isDefined) {
                val groundVector = cm.fc.rightGroundVector.get
                hForce = groundVector.x
                vForce = groundVector.y
              } else if (cm.sp.left && cm.fc.leftGroundVector.isDefined) {
                val groundVector = cm.fc.leftGroundVector.get
                hForce = groundVector.x
                vForce = groundVector.y
              }


              cm.tc.applyForceToCenter(hForce * 885, vForce * 885)
          }
        } else {
          cm.sp.sm.setActive("idle")
        }
      case "turn" =>
        cm.sp.state.set("turn2", 0.4f, loop = false, mix = 0.8f)

        cm.sp.rearFootFixed = false
        cm.sp.frontFootFixed = false

        // After the turn animation has played once, the state returns to "idle" and walk is queued
        // with start time 0.7 and a long mix.
        if (cm.sp.state.hasPlayedAtLeastOnce) {
          cm.sp.sm.setActive("idle")
          cm.sp.state.set("walk", 0.22f, loop = true, mix = 1.5f, force = true, startTime = 0.7f)
        }
      case "stompFront" =>
        cm.sp.frontFootFixed = false
        cm.sp.state.set("stompFront", 0.25f, loop = false, mix = 0.4f)
        if (cm.sp.state.hasPlayedAtLeastOnce) {
          cm.sp.sm.setActive("idle")
        }

      case "dying" =>
        cm.sp.rearFootFixed = false
        cm.sp.frontFootFixed = false

        // The container is created only on the first "dying" step; the null check keeps it to one,
        // and without a particle component no effect is made.
        if (cm.dyingParticleContainer == null && cm.optional.par != null) {
          cm.dyingParticleContainer = new ParticleContainer("giantDeath", cm.tc.position, true)
          cm.optional.par.containers += cm.dyingParticleContainer
        }
      case "dead" =>

        // Lets the death effect finish rather than keep emitting, then drops the reference;
        // clearing alive makes this the giant's last update.
        if (cm.dyingParticleContainer != null) {
          cm.dyingParticleContainer.pe.get.asInstanceOf[IMParticleEffect].get.allowCompletion()
          cm.dyingParticleContainer = null
        }
        cm.ec.alive = false

      case "bolster" =>

        cm.sp.rearFootFixed = false
        cm.sp.frontFootFixed = false

        cm.sp.state.set("bolster", 0.2f, loop = false, mix = 0.3f)
        // When bolster has played once, the laser attack follows only if some weak point is
        // already "hit" or "dead".
        if (cm.sp.state.hasPlayedAtLeastOnce) {

          val hasWeakpointHit = cm.sp.weakPoints.exists(_().comp[DashTargetC].sm.isActive("hit", "dead"))

          if (hasWeakpointHit) {
            cm.sp.sm.setActive("shootLaser")
          } else {
            cm.sp.sm.setActive("idle")
          }
        }
      case "shootLaser" =>
        cm.sp.rearFootFixed = false
        cm.sp.frontFootFixed = false

        cm.sp.state.set("shootLaser", 0.2f, loop = false, mix = 0.3f)
        val llc = cm.sp.laser().comp[LaserC]

        // A sleeping laser starts charging, swings opposite to the facing and is aimed straight
        // down, offset 0.3 rad toward its swing. Example: facing right gives swingCCW true and an
        // angle of -π/2 + 0.3. When the laser's machine reaches "idle", the giant returns to
        // "idle" and the laser goes back to "sleeping".
        if (llc.sm.isActive("sleeping")) {
          llc.sm.setActive("charging")
          llc.swingCCW = !cm.sp.left

          cm.sp.laser().comp[TransformC].setAngle(-MathUtils.HALF_PI + (if (llc.swingCCW) 0.3f else -0.3f))
        }
        else if (llc.sm.isActive("idle")) {
          cm.sp.sm.setActive("idle")
          llc.sm.setActive("sleeping")
        }

    }

    //Post script state machine update
    //Sprite update

    cm.sp.skeleton.setPosition(
      (pos.x + skeletonOffset.x) * Config.PixelPerMeter.toFloat,
      (pos.y + skeletonOffset.y) * Config.PixelPerMeter.toFloat
    )
    // The skeleton works in pixels: its position is the world position plus the offset, times
    // PixelPerMeter, and the flip mirrors it when the giant faces left.
    cm.sp.skeleton.setFlipX(cm.sp.left)

    // The animation advances one fixed step and is applied first, so the root rotation and pinned
    // foot targets set next override the animated pose instead of being overwritten by it.
    cm.sp.state.update(Config.FixedDT)
    val events = cm.sp.state.apply(cm.sp.skeleton)

    // The tilt is negated when the skeleton is flipped so the mirrored body still leans with the
    // ground; radians become the degrees that Spine bones use.
    cm.sp.skeleton.getRootBone.setRotation((if(cm.sp.left) -cm.sp.rotation else cm.sp.rotation) * MathUtils.radiansToDegrees)
    // A fixed foot keeps its stored world ground point: converting that point to root-local
    // coordinates every step holds the IK target still while the body moves and tilts.
    if (cm.sp.frontFootFixed) {
      val footGoal = cm.sp.skeleton.findIkConstraint("front_foot_goal")
      val local = SpineUtils.world2LocalR(cm.sp.frontFootGroundPosition, pos, skeletonOffset, cm.sp.skeleton.getRootBone)
      footGoal.getTarget.setPosition(local.x, local.y)
    }
    if (cm.sp.rearFootFixed) {
      val footGoal = cm.sp.skeleton.findIkConstraint("rear_foot_goal")
      val local = SpineUtils.world2LocalR(cm.sp.rearFootGroundPosition, pos, skeletonOffset, cm.sp.skeleton.getRootBone)
      footGoal.getTarget.setPosition(local.x, local.y)
    }

    // World transforms are recomputed after all the overrides, so the bone positions read by the
    // event handlers and child-entity matching below belong to this step's final pose.
    cm.sp.skeleton.updateWorldTransform()
    // These are the events fired by this step's animation; each is handled by name, and unmatched
    // names do nothing.
    events foreach { e =>
      if (e.getData.getName == "bigCrackOpen") {

      } else if (e.getData.getName == "bolsterStart") {
        val p = SpineUtils.local2World(cm.sp.skeleton.getRootBone, pos, skeletonOffset)
        if (cm.optional.par != null) cm.optional.par.containers += new ParticleContainer("giantBolsterGround", p, false)
        SoundManager.playSound("giant/bolster", 0.5f, cm.tc.position)
        mm.push(new ScreenShakeM(2.5f, 10f, new Vector2R(cm.tc.position)))

        // Every entity in the bolster sensor gets a queued hit whose direction depends on which
        // side of the giant it stands; the giant then faces that side, so with several targets the
        // last one processed decides.
        val targets = cm.sp.bolsterSensor.update(cm.tc)
        targets.foreach { h =>
          val htc = h.comp[TransformC]
          val toLeft = cm.tc.position.x > htc.position.x
          h.comp[HittableC].hitQueue :+= HittableC.HitInfo(if (toLeft) 2.8415928f else 0.3f, 30.0f, 60L)
          cm.sp.left = toLeft
        }

      } else if (e.getData.getName == "turn") {
        cm.sp.left = !cm.sp.left
      } else if (e.getData.getName == "frontStompStart") {
        // The stomper entity kills players only between the start and end events, and the rear
        // foot stays pinned while it lands.
        cm.sp.frontStomper().comp[PlayerKillerC].isActive = true
        cm.sp.rearFootFixed = true
      } else if (e.getData.getName == "frontStompEnd") {
        cm.sp.frontStomper().comp[PlayerKillerC].isActive = false
        cm.sp.rearFootFixed = false
        cm.sp.rearFootFixed = false
      } else if (e.getData.getName == "frontStomp") {
        val foot = cm.sp.skeleton.findBone("rear_foot_bottom")
        val footstepPos = SpineUtils.local2World(foot, pos, skeletonOffset)
        if (cm.optional.par == null) {
          //TODO: Streamline down particle wrapper
        } else {
          cm.optional.par.containers += new ParticleContainer("frontStomp", footstepPos, false)
          SoundManager.playSound("giant/stomp", 1f, footstepPos)
          mm.push(new ScreenShakeM(2.5f, 10f, new Vector2R(footstepPos)))
        }
      } else if (e.getData.getName == "rearFootstep" || e.getData.getName == "frontFootstep") {
        val foot = if (e.getData.getName == "rearFootstep") cm.sp.skeleton.findBone("rear_foot_bottom") else cm.sp.skeleton.findBone("front_foot_bottom")
        val footstepPos = SpineUtils.local2World(foot, pos, skeletonOffset)
        if (cm.optional.par == null) {
          //TODO: Streamline down particle wrapper
        } else {
          cm.optional.par.containers += new ParticleContainer("giantFootstep", footstepPos, false)
          SoundManager.playSound("giant/footstep", 1f, footstepPos)
          mm.push(new ScreenShakeM(1f, 3f, new Vector2R(footstepPos)))
        }

        // Only while walking does a footstep plant the foot: the world position of its IK target
        // is stored and pinned until the matching lift event releases it.
        if (cm.sp.sm.isActive("walk")) {
          val footGoal = if (e.getData.getName == "rearFootstep") cm.sp.skeleton.findIkConstraint("rear_foot_goal") else cm.sp.skeleton.findIkConstraint("front_foot_goal")
          if (e.getData.getName == "rearFootstep") {
            cm.sp.rearFootGroundPosition.set(SpineUtils.local2World(footGoal.getTarget, pos, skeletonOffset))
            cm.sp.rearFootFixed = true
          } else {
            cm.sp.frontFootGroundPosition.set(SpineUtils.local2World(footGoal.getTarget, pos, skeletonOffset))
            cm.sp.frontFootFixed = true
          }
        }

      } else if (e.getData.getName == "frontFootLift") {
        cm.sp.frontFootFixed = false
      } else if (e.getData.getName == "rearFootLift") {
        cm.sp.rearFootFixed = false
      }

    }

    // Child entities follow their bones only after the world transform update; the tentacle and
    // weak points also take the facing flag.
    SpineUtils.matchTransformToBone(cm.sp.tentacle().comp[TransformC], cm.sp.skeleton.findBone("tentacle"), pos, skeletonOffset, cm.sp.left)
    val laserBone = cm.sp.skeleton.findBone("laser")
    SpineUtils.matchTransformToBone(cm.sp.laser().comp[TransformC], laserBone, pos, skeletonOffset)
    // Without defenses the laser is set to "dead" every step, and the tentacle is sent to "vanish"
    // unless it is already vanishing or dead.
    if (!cm.sp.hasDefenses) {
      cm.sp.laser().comp[RangerC].sm.setActive("dead")
      if (!cm.sp.tentacle().comp[TentacleC].sm.isActive("vanish", "dead")) {
        cm.sp.tentacle().comp[TentacleC].sm.setActive("vanish")
      }
    }

    // Any current animation other than the stomp switches the killer off, so it cannot stay active
    // outside a stomp.
    if (!cm.sp.state.getCur.equals("stompFront"))
      cm.sp.frontStomper().comp[PlayerKillerC].isActive = false

    // The stomper follows the rear_foot_bottom bone, the same bone the "frontStomp" event uses to
    // place its effects.
    SpineUtils.matchPositionToBoneWithVelocity(cm.sp.frontStomper().comp[TransformC], cm.sp.skeleton.findBone("rear_foot_bottom"), pos, 60, skeletonOffset)

    cm.sp.hookPoints.zipWithIndex.foreach { case (hp, i) =>
      matchPositionToBone(hp().comp[TransformC], cm.sp.skeleton.findBone(s"hook_point$i"), pos, skeletonOffset)
    }

    cm.sp.weakPoints.zipWithIndex.foreach { case (wp, i) =>
      SpineUtils.matchTransformToBone(wp().comp[TransformC], cm.sp.skeleton.findBone(s"weak_point$i"), pos, skeletonOffset, cm.sp.left)
    }

    //Set weakpoint activity based on previous weakpoints
    cm.sp.weakPoints.zipWithIndex.foreach { case (wp, i) =>
      // A dead weak point i raises hitPhase to at least i + 1, so hitPhase never falls; weak
      // points above it are made inactive, and those at or below it are made usable again.
      val active = wp().comp[DashTargetC].sm.isActive("base")
      val inactive = wp().comp[DashTargetC].sm.isActive("inactive")
      val dead = wp().comp[DashTargetC].sm.isActive("dead")

      if (dead) {
        //this weak point is dead, so set hit phase to at least this weakpoint
        cm.sp.hitPhase = Math.max(cm.sp.hitPhase, i + 1)
      }

      // Example: with three weak points and hitPhase 0, point 0 stays "base" while points 1 and 2
      // go "inactive"; once point 0 is dead, hitPhase is 1 and point 1 returns to "base".
      if (cm.sp.hitPhase < i && active) {
        wp().comp[DashTargetC].sm.setActive("inactive")
      } else if (cm.sp.hitPhase >= i && inactive) {
        wp().comp[DashTargetC].sm.setActive("base")
      }
    }

    // In any of these states no hook point can be hooked, whatever the hit phase.
    val allHookpointsInactive = cm.sp.sm.isActive("dying", "dead", "bolster", "sit", "standUp", "talk", "suffer", "idle2suffer", "turn")

    cm.sp.hookPoints.zipWithIndex.foreach{ case(hp, i) =>
      // Hook point i is open when activeIndex >= i. Example: hitPhase 0 gives -1 and opens none, 1
      // opens points 0 and 1, and both 2 and 3 give 2, opening points 0 to 2.
      val activeIndex = if(cm.sp.hitPhase == 0){
        -1
      } else if(cm.sp.hitPhase == 3){
        cm.sp.hitPhase - 1
      } else {
        cm.sp.hitPhase
      }

      val active = !allHookpointsInactive && activeIndex > i - 1
      if (active)
        // An open hook point accepts every player colour; a closed one has its allowed set
        // emptied.
        hp().comp[HookableC].hookingAllowedBy ++= PlayerColors.COLORS_ALL
      else {
        hp().comp[HookableC].hookingAllowedBy.clear()
      }
    }

    //TODO: Make giant enter (part of intro into boss fight)
    //TODO: Correct weakpoint destruction indication sprites
    val hasDied = !cm.sp.weakPoints.exists(wp => !wp().comp[DashTargetC].sm.isActive("dead", "hit"))
    // Death starts when no weak point is outside "hit" or "dead", which also holds for an empty
    // list; the state guard makes the tentacle, laser and "GiantDeath" script steps happen only
    // once.
    if (hasDied && !cm.sp.sm.isActive("dying", "dead")) {
      cm.sp.sm.setActive("dying")

      if (!cm.sp.tentacle().comp[TentacleC].sm.isActive("vanish", "dead")) {
        cm.sp.tentacle().comp[TentacleC].sm.setActive("vanish")
      }
      if (cm.sp.laser().comp[RangerC].sm.isActive("alive")) {
        cm.sp.laser().comp[RangerC].sm.setActive("dying")
      }

      mm.push(new RunScriptM("GiantDeath"))
    }

  }
}
