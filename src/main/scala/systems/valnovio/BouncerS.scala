/*
 * Drives each living bouncer every fixed step. It reads a smash sensor and a target sensor, and
 * picks among the turn, walk, smash and idle states. While walking it pushes the body along the
 * ground vector, then poses the skeleton and reacts to its animation events. The smasher and
 * weakPoint entities, set up in onAddEntity, are moved each step to follow the front_hand and
 * weak_point bones. The smasher's activeQueue, opened by smashStart and closed by smashEnd or by
 * leaving smash, decides how it follows and when its contacts with a living hero queue a hit and
 * damage.
 */
package systems.valnovio

import audio.SoundManager
import com.badlogic.gdx.math.{MathUtils, Vector2}
import com.badlogic.gdx.physics.box2d.Fixture
import components._
import components.identity.{GroundC, HeroC}
import config.Config
import ecs.{Entity, FixedTimeData}
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import zenrelia.math.{EasingUtils, MU}
import zenrelia.math.MU.angleBetween
import zenrelia.math.Vector2R
import systems.CameraS.ScreenShakeM
import systems.TransformS
import utils.SpineUtils

object BouncerS {
  /**
   * Being a def, each call builds a new Vector2R; the offset is added to the body position before
   * scaling by PixelPerMeter.
   */
  def skeletonOffset = new Vector2R(0f, -5.3f)
  /**
   * Multiplies the ground vector's components to give the force passed to applyForceToCenter.
   */
  def WalkSpeed = 685f
}
class BouncerS(val mm: MessageManager, phyS: TransformS)
extends EntitySystem[BouncerCM, FixedTimeData] {

  override def onAddEntity(e: Entity, cm: BouncerCM, td: FixedTimeData) {
    // Both setups must run here, because updateEntity calls smasher() and weakPoint() on every
    // step.
    cm.sp.smasher.setup(engine)
    cm.sp.weakPoint.setup(engine)
  }

  /**
   * Returns false unless a target exists and nothing is in smash range. The target must then lie
   * within pi/2 of the reference angle: 0 when left, -pi otherwise. For example, with left true
   * and a target angle of 0.3 rad, the distance 0.3 is below about 1.571, so it returns true.
   */
  private def checkTurn(pos: Vector2, target: Option[Entity], smashTarget: Option[Entity], cm: BouncerCM): Boolean = {
    if (target.isDefined && smashTarget.isEmpty) {
      val targetPos = target.get.comp[TransformC].position
      val angle = angleBetween(pos, targetPos)
      val referenceAngle = if (cm.sp.left) 0f else -math.Pi.toFloat
      Math.abs(MU.getSignedAngleDist(angle, referenceAngle)) < math.Pi.toFloat/2f
    } else {
      false
    }
  }

  /**
   * Blocked when a wall vector exists on the facing side. It is also blocked when a raycast 14
   * units ahead and 14 down finds no GroundC entity. Only the facing side's raycast runs, because
   * each check is guarded by left.
   */
  private def canWalk(cm: BouncerCM): Boolean = {
    val wallOnRight = cm.fc.rightWallVector.isDefined && !cm.sp.left
    val wallOnLeft = cm.fc.leftWallVector.isDefined && cm.sp.left
    val leftGroundHit = cm.sp.left && phyS.raycastSimple(cm.tc.position,
      new Vector2(cm.tc.position.x - 14f, cm.tc.position.y - 14f), { (fixture: Fixture, e: Entity) => e.has[GroundC] }).isEmpty
    val rightGroundHit = !cm.sp.left && phyS.raycastSimple(cm.tc.position,
      new Vector2(cm.tc.position.x + 14f, cm.tc.position.y - 14f), { (fixture: Fixture, e: Entity) => e.has[GroundC] }).isEmpty
    !(wallOnRight || wallOnLeft || leftGroundHit || rightGroundHit)
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: BouncerCM) {
    if (cm.ec.alive) {

      // A candidate counts only if its angle is within 0.8 rad of a reference that depends on
      // facing. When left, that reference is -pi + pi/4 - 0.4, about -2.756.
      val smashTarget = cm.sp.smashSensor.update(cm.tc, (e: Entity, from: Vector2, to: Vector2) => {
        val angle = MU.angleBetween(from, to)
        val referenceAngle = if (cm.sp.left) -math.Pi.toFloat + math.Pi.toFloat/4f - 0.4f  else -0.38539818f
        Math.abs(MU.getSignedAngleDist(angle, referenceAngle)) < 0.8f
      })
      // Ignores candidates whose squared distance is 50 or less, that is within about 7.07 units.
      val target = cm.sp.targetSensor.update(cm.tc, (e: Entity, from: Vector2, to: Vector2) => {
        from.dst2(to) > 50f
      })

      // The tilt follows the ground angle only while on the ground and walking; otherwise it eases
      // back toward 0.
      val targetRotation = if (cm.fc.isOnGround && cm.sp.sm.isActive("walk")) cm.fc.averageGroundVector.angleRad() else 0f
      cm.sp.rotation = EasingUtils.linear(0.01f, cm.sp.rotation,  targetRotation)

      val pos = cm.tc.position
      val velocity = cm.tc.linearVelocity
      cm.sp.sm.update(1L)
      cm.sp.sm.getActive match {
        case "turn" =>
          // Plays turn2 once, then goes idle; the actual flip of left happens when the "turn"
          // animation event fires below.
          cm.sp.state.set("turn2", 3.9f, false, 0.3f)
          if (cm.sp.state.hasPlayedAtLeastOnce) {
            cm.sp.sm.setActive("idle")
          }
        case "walk" =>
          cm.sp.state.set("walk", 0.84f, true, 0.3f, false, 0.7f)

          val speed = velocity.len()
          // Animation speed scales with body speed: at 8.4 units per second the factor is 0.84.
          cm.sp.state.setSpeed(speed/10f)

          var hForce = 0f
          var vForce = 0f
          // Uses the ground vector on the facing side; if none is defined, both forces stay 0 and
          // no push is applied.
          if (!cm.sp.left && cm.fc.rightGroundVector.isDefined) {
            val groundVector = cm.fc.rightGroundVector.get
            hForce = groundVector.x
            vForce = groundVector.y
          } else if(cm.sp.left && cm.fc.leftGroundVector.isDefined) {
            val groundVector = cm.fc.leftGroundVector.get
            hForce = groundVector.x
            vForce = groundVector.y
          }
          cm.tc.applyForceToCenter(hForce * BouncerS.WalkSpeed, vForce * BouncerS.WalkSpeed)
          // The order sets priority: smash beats turning toward a target, which beats turning at a
          // wall or ledge.
          if (smashTarget.isDefined) {
            cm.sp.sm.setActive("smash")
          } else if (checkTurn(pos, target, smashTarget, cm)) {
            cm.sp.sm.setActive("turn")
          } else if (!canWalk(cm)) {
            cm.sp.sm.setActive("turn")
          }
        case "smash" =>
          cm.sp.state.set("smash", 0.7f, false, 0.2f)
          if(cm.sp.state.hasPlayedAtLeastOnce) {
            cm.sp.sm.setActive("idle")
          }
        case "idle" =>
          cm.sp.state.set("idle", 0.84f, true, 0.3f)
          // Idle checks for a turn first, then walks if the path is clear; otherwise it stays
          // idle.
          if (checkTurn(pos, target, smashTarget, cm)) {
            cm.sp.sm.setActive("turn")
          } else if (canWalk(cm)) {
            cm.sp.sm.setActive("walk")
          }
      }

      // Converts to pixels: for example, a body y of 10 gives (10 - 5.3) * PixelPerMeter.
      cm.sp.skeleton.setPosition((pos.x + BouncerS.skeletonOffset.x)*Config.PixelPerMeter,(pos.y+BouncerS.skeletonOffset.y)*Config.PixelPerMeter)
      cm.sp.skeleton.setFlipX(cm.sp.left)
      // The animation advances by Config.FixedDT rather than dt, and apply returns the events
      // fired this step.
      cm.sp.state.update(Config.FixedDT)
      val events = cm.sp.state.apply(cm.sp.skeleton)
      // The sign is negated when left, so the tilt matches the flipped skeleton; the result is
      // converted from radians to degrees.
      cm.sp.skeleton.getRootBone.setRotation((if(cm.sp.left) -cm.sp.rotation else cm.sp.rotation)*MathUtils.radiansToDegrees)
      cm.sp.skeleton.updateWorldTransform()

      events.foreach(e => {
        e.getData.getName match {
          case "turn" => cm.sp.left = !cm.sp.left
          case "smashFront" =>
            // audiovisuals
            val hand = cm.sp.skeleton.findBone("front_hand")
            val handPos = SpineUtils.local2World(hand, pos, BouncerS.skeletonOffset)
            // Particles, sound and screen shake all need the optional particle component; without
            // it, all three are skipped.
            if (cm.optional.par != null) {
              cm.optional.par.containers += new ParticleContainer("bouncerSmash", handPos, false)
              SoundManager.playSound("giant/stomp", 0.9f, handPos)
              mm.push(new ScreenShakeM(2.5f, 5f, new Vector2R(handPos)))
            }
          case "smashRear" =>
            // audiovisuals
            val hand = cm.sp.skeleton.findBone("rear_hand")
            val handPos = SpineUtils.local2World(hand, pos, BouncerS.skeletonOffset)
            if (cm.optional.par != null) {
              cm.optional.par.containers += new ParticleContainer("bouncerSmash", handPos, false)
              SoundManager.playSound("giant/stomp", 0.9f, handPos)
              mm.push(new ScreenShakeM(2.5f, 5f, new Vector2R(handPos)))
            }

          case "smashStart" =>
            // smashStart adds a "BouncerS" entry to the smasher's activeQueue, and smashEnd
            // removes it.
            cm.sp.smasher().comp[TransformC].activeQueue.add("BouncerS", 99, true)
          case "smashEnd" =>
            cm.sp.smasher().comp[TransformC].activeQueue.remove("BouncerS")
          case "weakPointStart" =>
          case "weakPointEnd" =>
          case _ =>
        }
      })

      // This also clears the entry whenever the current animation is not smash, so an interrupted
      // smash that never fires smashEnd cannot leave the smasher active.
      if (cm.sp.state.getCur != "smash")
        cm.sp.smasher().comp[TransformC].activeQueue.remove("BouncerS")
      // While active, the smasher follows the hand using velocity with factor 160; otherwise it
      // snaps to the bone.
      if (cm.sp.smasher().comp[TransformC].activeQueue.get) {
        SpineUtils.matchTransformToBoneWithVelocity(cm.sp.smasher().comp[TransformC], cm.sp.skeleton.findBone("front_hand"),
          pos, 160f, BouncerS.skeletonOffset, cm.sp.left)
      } else {
        SpineUtils.matchTransformToBone(cm.sp.smasher().comp[TransformC], cm.sp.skeleton.findBone("front_hand"),
          pos, BouncerS.skeletonOffset, cm.sp.left)
      }
      // Only the first contact on fixture index 0 with a living hero counts. It gets a hit and 4
      // hurt tagged with this entity's ID, and this repeats every step the contact persists.
      cm.sp.smasher().comp[TransformC].ongoingContacts.values
        .find(p => p.otherFixtureIndex == 0 && p.eOther().compOption[HeroC].exists(_.sm.isActive("living")))
        .foreach(t => {
          t.eOther().compOption[HittableC].foreach(_.hitQueue :+= HittableC.HitInfo(0f, 0f, 60L, false))
          t.eOther().compOption[HealthC].foreach(_.hurtQueue :+= HealthC.HurtInfo(4f, entity.ID, 10L))
        })

      // The weak point follows its bone on every step, whatever the state.
      SpineUtils.matchTransformToBone(cm.sp.weakPoint().comp[TransformC], cm.sp.skeleton.findBone("weak_point"),
        pos, BouncerS.skeletonOffset, cm.sp.left)
    }
  }
}
