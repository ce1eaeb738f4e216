/*
 * Each fixed tick, for entities the strategy accepts, sweeps raycasts across the change in aim
 * since the last tick to find the hook target. If no hookable is found, it snaps onto a nearby
 * sensed target that has a forced hook point. It then attaches, keeps or releases the rope joint.
 * The rope entity is set up when the entity is added, and its removal is queued through the
 * message manager when the hook shooter's remove listeners fire. The last aim direction and origin
 * are stored at the end of each processed tick, and the next tick's sweep starts from them.
 */
package systems

import audio.SoundManager
import com.badlogic.gdx.math.{MathUtils, Vector2}
import components._
import components.identity.{GroundC, ConcreteC}
import ecs.{FixedTimeData, Entity}
import ecs.system.EntitySystem
import ecs.messaging.MessageManager
import entities.EntityCreator
import zenrelia.math.{Vector2R, MU}
import systems.HookShooterControlS._
import systems.telbelia.EntityAddRemoveS.RemoveEntityM

object HookShooterControlS {
    /**
     * Same value as the shooter-side local anchor passed to the rope joint.
     */
    val yShootOriginOffset = 0.5f
}

class HookShooterControlS(mm: MessageManager, ec: EntityCreator, physicsS: TransformS,
                          strategy: HookShooterStrategy)
    extends EntitySystem[HookShooterControlCM, FixedTimeData] {
    override def onAddEntity(entity: Entity, cm: HookShooterControlCM, td: FixedTimeData): Unit = {
        // Must run before updateEntity, which reads cm.hs.rope() on every processed tick.
        cm.hs.rope.setup(engine)
        // Queues the rope entity for removal together with the hook shooter.
        cm.hs.removeListeners += (() => mm push new RemoveEntityM(cm.hs.rope().ID))
    }

    /**
     * Concrete and ground fixtures always block the ray. A hookable is accepted only on its
     * fixture with index 0, only if the shooter's colour is allowed, and only if that fixture is
     * not one of the shooter's own. The result is None when no fixture is accepted.
     */
    private def raycastCheck(from: Vector2, to: Vector2, cm: HookShooterControlCM): Option[physicsS.HitData] =
        physicsS.raycastSimple(from, to, (fixture, entity) => {
            val interesting = entity.has[ConcreteC] || entity.has[GroundC] || (
                    entity.has[HookableC] &&
                    fixture.getUserData.asInstanceOf[FixtureUserData].index == 0 &&
                    entity.comp[HookableC].hookingAllowedBy.contains(cm.h.playerData.colorID.value) &&
                    !cm.tc.fixtureDefs.exists(p =>
                        p.getFixtureID == fixture.getUserData.asInstanceOf[FixtureUserData].uniqueID))
            interesting
        })

    def updateEntity(entity: Entity, dt: FixedTimeData, cm: HookShooterControlCM): Unit = {
        // prevFirstHitPosition keeps exactly one tick of history and becomes None when the
        // previous tick had no hit.
        cm.hs.prevFirstHitPosition = None
        cm.hs.firstHitPosition.foreach(fp => cm.hs.prevFirstHitPosition = Some(fp))
        val shootOrigin = new Vector2(cm.tc.position.x, cm.tc.position.y + yShootOriginOffset)
        // Skipped ticks leave lastShootDir and lastShootFromPos untouched, so the next processed
        // tick sweeps the whole gap.
        if (strategy.shouldBeProcessed(cm.h.playerData.playerID.value) &&
                ( cm.optional.cn == null || !cm.optional.cn.getPredict() )) {
            // Measures how far each end of the aim segment moved since the last tick: the origin
            // here, and the far end in farDiff.
            val nearDiff = cm.hs.lastShootFromPos.dst(shootOrigin)
            val lastFar = new Vector2(
                cm.hs.lastShootFromPos.x +
                        MathUtils.cos(cm.hs.lastShootDir) * cm.hs.maxRopeLength,
                cm.hs.lastShootFromPos.y +
                        MathUtils.sin(cm.hs.lastShootDir) * cm.hs.maxRopeLength
            )
            val far = new Vector2(
                shootOrigin.x + MathUtils.cos(cm.c.shootDir) * cm.hs.maxRopeLength,
                shootOrigin.y + MathUtils.sin(cm.c.shootDir) * cm.hs.maxRopeLength
            )
            val farDiff = lastFar.dst(far)

            val distDiff = Math.max(nearDiff, farDiff)
            val dirDiff = MU.getSignedAngleDist(cm.c.shootDir, cm.hs.lastShootDir)
            // About three rays per unit of movement; for example, distDiff 0.5 gives ceil(1.5) = 2
            // rays, and no movement still gives 1.
            val numRaycasts = Math.max(1, MathUtils.ceil(Math.abs(distDiff) * 3.0f))
            var otherEntity: Entity = null
            var forcedHookPosition: Option[Vector2R] = None
            val wasAimingAtHookable = cm.hs.aimingAtHookable
            var i = 0
            while (i < numRaycasts) {
                // Ray i blends the last aim toward the current one by i/numRaycasts; with 2 rays
                // the fractions are 0 and 0.5.
                val rayDir = cm.hs.lastShootDir + i *
                        (dirDiff / numRaycasts)
                val rayPos = new Vector2(
                    cm.hs.lastShootFromPos.x + i * ((shootOrigin.x - cm.hs.lastShootFromPos.x) / numRaycasts),
                    cm.hs.lastShootFromPos.y + i * ((shootOrigin.y - cm.hs.lastShootFromPos.y) / numRaycasts)
                )
                val isLastRay = i == numRaycasts
                val targetP = new Vector2(
                    rayPos.x + MathUtils.cos(rayDir) * cm.hs.maxRopeLength,
                    rayPos.y + MathUtils.sin(rayDir) * cm.hs.maxRopeLength
                )
                // Every ray starts at the current shootOrigin; rayPos only shifts the ray's target
                // point.
                val hit = raycastCheck(shootOrigin, targetP, cm)
                // Reset per ray, so the state reflects the last ray cast unless a hookable ends
                // the sweep early.
                cm.hs.firstHitPosition = None
                cm.hs.aimingAtHookable = false
                hit.foreach(hitTuple => {
                    val entity = hitTuple.entity
                    // A forced hook position is stored relative to the hookable's transform and is
                    // turned into world coordinates here.
                    cm.hs.firstHitPosition = entity.compOption[HookableC].fold
                        { Some(hitTuple.position) } { hookable =>
                            if (hookable.forcedHookPosition.isDefined) {
                                val fhp = hookable.forcedHookPosition.get
                                Some(new Vector2R(
                                    fhp.x + entity.comp[TransformC].position.x,
                                    fhp.y + entity.comp[TransformC].position.y
                                ))
                            } else Some(hitTuple.position)
                    }
                    if (entity.compOption[HookableC].fold(false) {
                            _.hookingAllowedBy.contains(cm.h.playerData.colorID.value)}) {
                        otherEntity = entity
                        forcedHookPosition = entity.comp[HookableC].forcedHookPosition
                        cm.hs.aimingAtHookable = true
                        // Together with the i += 1 below, this ends the loop and keeps this
                        // hookable as the target.
                        i = numRaycasts
                    }
                })
                i += 1
            }
            /* snap aim to hookable if aiming close enough */
            if (!cm.hs.aimingAtHookable) {
                // Snapping only considers sensed targets that have a forced hook position and a
                // clear line of sight.
                val potentialTargets = cm.hs.sensor.update(cm.tc).toList
                if (potentialTargets.nonEmpty) {
                    val ttt = potentialTargets.map(e => {
                        val targetPos =
                            if (e.comp[HookableC].forcedHookPosition.isDefined) {
                                val fhp = e.comp[HookableC].forcedHookPosition.get
                                new Vector2(
                                    fhp.x + e.comp[TransformC].position.x,
                                    fhp.y + e.comp[TransformC].position.y
                                )
                            } else e.comp[TransformC].position
                        val dist = shootOrigin.dst2(targetPos)
                        val dir = MU.angleBetween(shootOrigin, targetPos)
                        val dirDist = Math.abs(MU.getSignedAngleDist(cm.c.shootDir, dir))
                        (e, targetPos, dist, dir, dirDist)
                    }).filter(t => {
                        // The raycast must hit the candidate itself first, otherwise something
                        // blocks it.
                        val hit = raycastCheck(shootOrigin, t._2, cm)
                        hit.fold(false)((h) =>
                            h.entity.ID == t._1.ID && // hit the potential target
                                    h.entity.comp[HookableC].hookingAllowedBy // hookable
                                            .contains(cm.h.playerData.colorID.value)) &&
                                    t._5 < 0.7330383f && // about 42 degrees
                                    t._1.comp[HookableC].forcedHookPosition.isDefined // has a forced position
                    }).sortBy(t => t._5)
                    val to = ttt.headOption
                    if (to.isDefined) {
                        val t = to.get
                        otherEntity = t._1
                        cm.hs.firstHitPosition = Some(new Vector2R(t._2))
                        cm.hs.aimingAtHookable = true
                        forcedHookPosition = t._1.comp[HookableC].forcedHookPosition
                    }
                }
            }
            if (!wasAimingAtHookable && cm.hs.aimingAtHookable)
                // Records the tick only on the transition into aiming at a hookable.
                cm.hs.aimingAtHookableStart = dt.tick
            val rjc = cm.hs.rope().comp[JointC]
            val rji = rjc.getJointInfo[RopeJointInfo]
            var justSetHook = false
            // A new hook needs a request, no active rope, a hookable target, and a living, unhit,
            // non-dashing hero.
            if (cm.c.wantsToHook && !rji.isActive &&
                    cm.hs.firstHitPosition.isDefined && (otherEntity ne null) &&
                    cm.h.sm.isActive("living") && !cm.htc.isHit && !cm.dc.isDashing) {
                val collisionCenter: Vector2R =
                    // With a forced position, the anchor is recomputed from otherEntity's
                    // transform; otherwise the raw hit point is used.
                    forcedHookPosition.fold(cm.hs.firstHitPosition.get) { x =>
                        new Vector2R(
                            otherEntity.comp[TransformC].position.x + x.x,
                            otherEntity.comp[TransformC].position.y + x.y
                        )}
                val minRopeLength: Float = otherEntity.comp[HookableC].minRopeLength
                val ropeLength: Float = Math.max(minRopeLength, collisionCenter.dst(shootOrigin))
                // With minRopeLength 2 and a distance of 1.5, ropeLength becomes 2, which is not
                // greater than 2, so no hook is made.
                if (ropeLength > minRopeLength) {
                    // Anchors the shooter locally at (0, 0.5) and the target at the collision
                    // point converted into its local space.
                    rji.set(true,
                        entity.ID,
                        otherEntity.ID,
                        new Vector2R(0, 0.5f),
                        new Vector2R(otherEntity.comp[TransformC].getLocalPoint(collisionCenter)),
                        ropeLength)
                    rji.forcePositions(
                        new Vector2(cm.tc.position.x, cm.tc.position.y + yShootOriginOffset),
                        collisionCenter)
                    cm.hs.rope().comp[RopeC].activationTime = 0
                    if (cm.optional.par != null) {
                        // The sound plays only when the particle component is present.
                        SoundManager.playSound("hero/hook", 1f, cm.tc.position)
                    }
                    if (forcedHookPosition.isDefined) // only report hints for forced positions
                        strategy.setHookHint(dt.tick, cm.h.playerData.playerID.value, otherEntity.ID)
                    // Stops the permission re-check below from running on the same tick the hook
                    // was set.
                    justSetHook = true
                }
            }
            val roped = cm.hs.rope().comp[JointC].jointInfo.getEntityB
            // With nothing roped, the max length is compared against 0.
            val isShort = cm.hs.rope().comp[JointC].getJointInfo[RopeJointInfo].getMaxLength <=
                    roped.fold(0f){_.comp[HookableC].minRopeLength}
            val detachOnShort = roped.fold(false){_.comp[HookableC].detachOnShort}
            // Releases when an active rope has shrunk to a target that detaches on short, or when
            // the hero is not living, is hit or is dashing.
            if (( rji.isActive &&
                    isShort &&
                    detachOnShort ) ||
                    !cm.h.sm.isActive("living") || cm.htc.isHit || cm.dc.isDashing) {
                if (isShort && rji.isActive) {
                    // Applies the target's close push vector as the shooter's velocity and records
                    // the tick.
                    roped.foreach(o => {
                        cm.tc.setLinearVelocity(o.comp[HookableC].closePushVector)
                        cm.hs.closePushedTick = dt.tick
                    })
                }
                rji.setActive(false)
                // After a hit or a dash the hook request survives, so hooking can resume later; it
                // is cleared only on death or a short-rope detach.
                if (!cm.htc.isHit && !cm.dc.isDashing)
                    cm.c.wantsToHook = false
            } else if (!cm.c.wantsToHook && rji.isActive) {
                rji.setActive(false)
            } else if (cm.c.wantsToHook && rji.isActive && !justSetHook) {
                cm.hs.rope().comp[JointC].jointInfo.getEntityB.foreach(eb => {
                    val hookingAllowed = eb.comp[HookableC].hookingAllowedBy.contains(cm.h.playerData.colorID.value)
                    if (!hookingAllowed) {
                        rji.setActive(false)
                        cm.c.wantsToHook = false
                    }
                })
            }
            // Becomes the start of the next tick's sweep.
            cm.hs.lastShootDir = cm.c.shootDir
            cm.hs.lastShootFromPos.set(shootOrigin)
        }
    }
}
