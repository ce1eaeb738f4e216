/*
 * Poses the hero's skeletal animation and updates its motion trail each rendered frame, using
 * position and velocity interpolated between the previous and current tick. updateEntity always
 * updates the trail, then runs updateSpine unless the hero's state machine is in one of the listed
 * inactive states. updateSpine advances the animation and turns its events into footstep particles
 * and sounds. It then picks one animation through a priority chain, decides facing, and aims the
 * arm along an attached rope. The rope step records hook time, speed and curvature that the
 * backflip check reads on later frames, so the order inside updateSpine matters.
 */
package systems.lannonia

import audio.SoundManager
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.{MathUtils, Vector2}
import components._
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import ecs.utils.Tick
import zenrelia.math.{Interpolation, MU}

class HeroPreRenderS
    extends EntityRenderSubSystem[HeroPreRenderCM] {

    /**
     * Starts a looping idle and sets the skin so the skeleton has a pose before its first update.
     */
    override def onAddEntity(entity: Entity, cm: HeroPreRenderCM, td: VariableTimeData): Unit = {
        cm.state.set("idle", 1f, loop = true, 0f)
        cm.h.skeleton.setSkin("cyan")
    }

    override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit =
        ()

    override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = ()

    def updateSpine(cm: HeroPreRenderCM, pos: Vector2, velocity: Vector2, td: VariableTimeData): Unit = {
        val velLen = velocity.len()
        val velDir = velocity.angleRad()

        // On the ground, rotation snaps to the ground's angle. In the air it eases toward 0 at a
        // rate that grows with speed: at speed 20 and dt 1/60 the factor is (3 + 2) / 60 ≈ 0.083.
        val rotation = if (cm.f.isOnGround) cm.f.averageGroundVector.angleRad() else {
            val targetRot = 0f
            Interpolation.linearAngle(cm.rotation, targetRot, (3f + 0.1f * velLen) * td.dt)
        }
        cm.rotation = rotation
        // Reset every frame; only the hit-on-ground and slide branches set it back to true.
        cm.h.isSliding = false

        // The skeleton is placed in pixels and lowered 0.55 m; the gun-tip conversion below undoes
        // the same offset.
        cm.h.skeleton.setPosition(
            pos.x * Config.PixelPerMeter,
            (pos.y - 0.55f) * Config.PixelPerMeter)
        cm.state.update(td.dt)

        // Each foot event converts the foot bone's world position from pixels to meters, adds the
        // transform position and lowers it 0.6 m to spawn a particle there.
        cm.state.apply(cm.h.skeleton).foreach(event => {
            if (event.getData.getName == "footstepFront") {
                val foot = cm.h.skeleton.findBone("front_foot")
                val footstepPos = new Vector2(foot.getWorldX / Config.PixelPerMeter + cm.tc.position.x,
                    foot.getWorldY / Config.PixelPerMeter + cm.tc.position.y - 0.6f)
                cm.par.containers += new ParticleContainer("footstep", footstepPos, followsTransform = false)
                SoundManager.playSound("hero/heroFootstepStone1", volume = 1f, cm.tc.position)
            } else if (event.getData.getName == "footstepBack") {
                val foot = cm.h.skeleton.findBone("rear_foot")
                val footstepPos = new Vector2(foot.getWorldX / Config.PixelPerMeter + cm.tc.position.x,
                    foot.getWorldY / Config.PixelPerMeter + cm.tc.position.y - 0.6f)
                cm.par.containers += new ParticleContainer("footstep", footstepPos, followsTransform = false)
                SoundManager.playSound("hero/heroFootstepStone2", volume = 1f, cm.tc.position)
            } else if (event.getData.getName == "slide") {
                val foot = cm.h.skeleton.findBone("rear_foot")
                val footstepPos = new Vector2(foot.getWorldX / Config.PixelPerMeter + cm.tc.position.x,
                    foot.getWorldY / Config.PixelPerMeter + cm.tc.position.y - 0.6f)
                cm.par.containers += new ParticleContainer("slide", footstepPos, followsTransform = false)
            }
        })

        // Set by branches that choose facing themselves, so that the velocity-based and rope-based
        // flips further down leave cm.flipX alone.
        var forcedFlipX = false
        // The first matching case wins: state-machine states, then dashing, being hit, airborne,
        // and finally on the ground.
        if (cm.h.sm.isActive("spawningStandUp"))
            cm.state.set("hunker2idle", 1f, loop = false, 0.1f)
        else if (cm.h.sm.isActive("sleeping"))
            cm.state.set("sleep", 1f, loop = false, 0.1f)
        else if (cm.h.sm.isActive("wakingUp"))
            cm.state.set("wakeUp", 1f, loop = false, 0.1f)
        else if (cm.dc.isDashing) {
            cm.state.set("soarForward2", 1f, loop = false, 0.01f)
            cm.rotation = velocity.angleRad() + (if (cm.flipX) math.Pi.toFloat else 0f)
        } else if (cm.htc.isHit) {

            val isOnGround = cm.f.isOnGround
            // Folds the velocity angle into [-π/2, π/2] by mirroring leftward directions. For
            // example, 2.5 rad becomes π − 2.5 ≈ 0.64, and −2.5 becomes ≈ −0.64.
            val mappedVelDir =
                if (velDir > math.Pi.toFloat / 2)
                    math.Pi.toFloat - velDir
                else if (velDir < -math.Pi.toFloat / 2)
                    -velDir - math.Pi.toFloat
                else velDir

            // Above 0.1π (≈0.31 rad) gives hitUp, below −0.1π gives hitDown, and from −0.1π up to
            // 0 gives hitDownLeft; so 0.64 from the example above gives hitUp.
            val animation =
                if (isOnGround) "hitSlide" else if (mappedVelDir > math.Pi.toFloat * 0.1f) "hitUp"
                else if (mappedVelDir < -math.Pi.toFloat / 2 * 0.2f) "hitDown"
                else if (mappedVelDir < 0) "hitDownLeft"
                else "hitLeft"

            cm.state.set(animation, 1f, loop = false, 0.1f)

            if (isOnGround) cm.h.isSliding = true

            forcedFlipX = true
            // Flipped when the initial hit direction has a rightward component.
            cm.flipX = math.abs(cm.htc.intialHitDir) < math.Pi.toFloat / 2
        } else if (!cm.f.isOnGround && !(Tick(cm.f.offGroundTime) < Tick(6))) {
            if (cm.f.leftWallVector.isDefined) {
                cm.state.set("wallSlide", 1f, loop = true, 0.1f)
                val rotation = cm.f.leftWallVector.get.angleRad()
                // A wall-slide turns the body a quarter turn from the wall vector's angle, in
                // opposite directions for left and right walls, and fixes the facing.
                cm.rotation = rotation + math.Pi.toFloat / 2f
                forcedFlipX = true
                cm.flipX = true
            } else if (cm.f.rightWallVector.isDefined) {
                cm.state.set("wallSlide", 1f, loop = true, 0.1f)
                val rotation = cm.f.rightWallVector.get.angleRad()
                cm.rotation = rotation - math.Pi.toFloat / 2f
                forcedFlipX = true
                cm.flipX = false
            } else if (!cm.hs.rope().comp[JointC].getJointInfo.isSetup && td.overall - cm.latestHookTime < 0.5f
                && cm.hookingVelocity > 8 && cm.curvature > 0.04f) { //hooked within last 0.5 seconds and grappling
                cm.state.set("backflip", 2.86f, loop = false, 0f)
                forcedFlipX = true
            } else if (Tick(td.tick - cm.dc.lastHitTick) < Tick(10)) {
                cm.state.set("slash", 1f, loop = false, 0.1f)
                cm.rotation = cm.dc.dashDir + (if (cm.flipX) math.Pi.toFloat else 0f)
            } else if (cm.h.sm.isActive("leaving")) {
                cm.state.set("slash", 1f, loop = false, 0.1f)
                if (cm.leaveDir > 10f)
                    cm.leaveDir = cm.tc.linearVelocity.angleRad()
                cm.rotation = cm.leaveDir + (if (cm.flipX) math.Pi.toFloat else 0f)
            } else if (Math.abs(velocity.x) > 22 && velocity.y >= -5) {
                cm.state.set("soarForward", 1f, loop = false, 0.1f)
                val targetRot = Interpolation.linearAngle(
                    0f,
                    MU.clampAngle(velocity.angleRad() + (if (cm.flipX) math.Pi.toFloat else 0f)),
                    velLen / 40f)
                cm.rotation = Interpolation.linearAngle(cm.rotation, targetRot, (3f + 0.1f * velLen) * td.dt)
            } else if (velocity.y < -5) {
                cm.state.set("fall", 1f, loop = false, 0.3f)
                // If vy = −10 and vx = 20, fraction = 1 − 0.5 = 0.5; with vx = 5 the ratio clamps
                // to 1 and fraction is 0. A zero vx divides by 100 instead.
                val fraction = 1 - MathUtils.clamp(
                    Math.abs(velocity.y) / (if (velocity.x == 0) 100 else Math.abs(velocity.x)), 0f, 1f)
                val targetRot = Interpolation.linearAngle(
                    0f,
                    MU.clampAngle(velocity.angleRad() + (if (cm.flipX) math.Pi.toFloat / 2f else math.Pi.toFloat / 2f)),
                    fraction)
                cm.rotation = Interpolation.linearAngle(cm.rotation, targetRot, 0.1f * velLen * td.dt)
            } else if (velocity.y > 3)
                cm.state.set("soar", 1f, loop = false, 0.1f)
            else
                cm.state.set("midair", 1f, loop = false, 0.1f)
        } else {
            // At least 0.8, rising by 1/12 per unit of speed above 6; speed 30 gives 24/12 + 0.8 =
            // 2.8.
            val animationSpeed = Math.max(0.8f, (velocity.len() - 6f) / 12f + 0.8f)
            cm.state.setSpeed(1f)

            val groundVel = cm.f.groundVelocity
            // Measured against the ground's velocity, so standing still on a moving surface yields
            // idle.
            val relSpeed = new Vector2(velocity.x - groundVel.x, velocity.y - groundVel.y).len()
            val velDiff = velocity.x - groundVel.x

            // Both halves require no move input, so together they mean a relative horizontal speed
            // above 0.4 with neither direction held.
            if (   velDiff >  0.4f && !cm.c.moveRight && !cm.c.moveLeft
                || velDiff < -0.4f && !cm.c.moveLeft && !cm.c.moveRight) {
                cm.state.set("slide", 1f, loop = true, 0.1f)
                if (cm.f.isOnGround) cm.h.isSliding = true
            } else
                if (relSpeed > 25f) {
                    // When switching between run and run2, the current running time is passed as
                    // startTime.
                    val startTime = if (cm.state.getCur == "run") cm.state.getRunningSince else 0f
                    cm.state.set("run2", 1f * animationSpeed, loop = true, 0.1f, force = false, startTime = startTime)
                    cm.state.setSpeed(animationSpeed)
                } else if (relSpeed > 0.4f) {
                    cm.state.loopPlayFraction
                    val startTime = if (cm.state.getCur == "run2") cm.state.getRunningSince else 0f
                    cm.state.set("run", 1f * animationSpeed, loop = true, 0.1f, force = false, startTime = startTime)
                    cm.state.setSpeed(animationSpeed)
                } else
                    cm.state.set("idle", 1f, loop = true, 0.1f)
        }

        // Below 0.1 horizontal speed the previous facing is kept.
        if (Math.abs(velocity.x) > 0.1f && !forcedFlipX)
            cm.flipX = velocity.x < 0

        // Aiming of grappling hook
        if (cm.hs.rope.isSetup)
            cm.hs.rope.tryToResolve() match {
                case Some(r) =>
                    val ji = r.comp[JointC].getJointInfo.asInstanceOf[RopeJointInfo]
                    if (ji.isSetup) {
                        val ropeAngle = ji.getRopeAngle
                        // Target rotation comes from the ground angle, or in the air from the rope
                        // angle turned a quarter, blended by velLen/30. The rotation then eases
                        // toward it at 14 × dt.
                        val targetRotation =
                            if (cm.f.isOnGround) cm.f.averageGroundVector.angleRad()
                            else Interpolation.linearAngle(0, MU.clampAngle(ropeAngle - math.Pi.toFloat / 2), velLen / 30f)

                        cm.rotation = Interpolation.linearAngle(cm.rotation, targetRotation, 14f * td.dt)
                        // The velocity component perpendicular to the rope: its sign picks facing
                        // in the air, and its magnitude is stored as hookingVelocity.
                        val proj = velocity.dot(
                            MathUtils.cos(ji.getRopeAngle + math.Pi.toFloat / 2),
                            MathUtils.sin(ji.getRopeAngle + math.Pi.toFloat / 2))
                        if (!forcedFlipX && !cm.f.isOnGround)
                            cm.flipX = proj > 0

                        // The rope angle relative to the body's rotation, mirrored when flipped,
                        // is applied to the upper arm in degrees with the forearm straightened.
                        val aimDir = ((if (cm.flipX) -ropeAngle + math.Pi.toFloat + cm.rotation else ropeAngle - cm.rotation)
                            - math.Pi.toFloat / 2)
                        val upperArm = cm.h.skeleton.findBone("rear_upper_arm")
                        val lowerArm = cm.h.skeleton.findBone("rear_bracer")
                        upperArm.setRotation(aimDir * MathUtils.radDeg)
                        lowerArm.setRotation(0)
                        // Pose and world transform are applied here so the gun tip's world
                        // position reflects this frame's aim before it is converted back to meters
                        // for the rope's visual root.
                        cm.h.skeleton.getRootBone.setRotation((if (cm.flipX) -cm.rotation else cm.rotation) * MathUtils.radDeg)
                        cm.h.skeleton.setFlipX(cm.flipX)
                        cm.h.skeleton.updateWorldTransform()
                        val gunTip = cm.h.skeleton.findBone("gunTip")
                        r.comp[RopeC].visualHookRoot.set(
                            gunTip.getWorldX / Config.PixelPerMeter + pos.x,
                            gunTip.getWorldY / Config.PixelPerMeter + pos.y - 0.55f)

                        cm.latestHookTime = td.overall
                        cm.hookingVelocity = Math.abs(proj)
                        cm.curvature = MU.getCurvature(cm.prevPrevPos, cm.prevPos, pos)
                    }
                case None => ()
            }
        // The position history shifts on every spine update, not only while hooked.
        cm.prevPrevPos.set(cm.prevPos)
        cm.prevPos.set(pos)

        // Root rotation is negated when flipped to match the mirrored skeleton.
        cm.h.skeleton.getRootBone.setRotation((if (cm.flipX) -cm.rotation else cm.rotation) * MathUtils.radDeg)
        cm.h.skeleton.setFlipX(cm.flipX)

        cm.h.skeleton.updateWorldTransform()
    }

    /**
     * The trail is drawn only while the state is living or leaving; in any other state it is
     * reset.
     */
    private def updateTrail(cm: HeroPreRenderCM, dt: VariableTimeData): Unit =
        if (cm.h.sm.isActive("living", "leaving")) {
            val pos = Interpolation.linear(cm.i.prevPosition,
                cm.tc.position, dt.tickFraction)
            val vel = Interpolation.linear(cm.i.prevLinearVelocity,
                cm.tc.linearVelocity, dt.tickFraction)

            val dir = vel.angleRad()

            val speedShieldActive = cm.dc.isDashing
            val swimming = cm.sc.swimming
            val isHit = cm.htc.isHit

            // Dashing gives 1. Otherwise it is min(1, speed × 0.18) × 0.7, which is zero while hit
            // or swimming; speed 3 gives 0.54 × 0.7 ≈ 0.38, and speed 5.6 or more gives 0.7.
            var alpha = if (speedShieldActive) 1f
                else Math.min(1f, vel.len() * 0.18f) * (if (!isHit && !swimming) 0.7f else 0f)
            // Width is 6 plus 7 × |cos dir|: 13 when moving horizontally and 6 when moving
            // vertically. During a backflip the added part is scaled by a thickness mapped from
            // the play fraction, one way below 0.2 and another above.
            val dirProj = Math.abs(MathUtils.cos(dir))
            val trailWidth = 6f +
                (if (cm.state.getCur != "backflip") dirProj * 7
                else {
                    val playFraction = cm.state.loopPlayFraction
                    val thickness =
                        if (playFraction < 0.2f)
                            MU.mapRange(playFraction, 1f, 0f, 0f, 0.2f)
                        else
                            MU.mapRange(playFraction, 0f, 1f, 0.2f, 1f)
                    dirProj * 7 * thickness})

            val color =
                if (speedShieldActive) Color.WHITE
                else new Color(0f, 1f, 0f, 1f)

            // An active dash timer overrides the alpha computed above to full.
            if (Tick(cm.dc.activeTimer) > Tick(0)) alpha = 1f
            // The trail point sits 0.2 m ahead of the interpolated position along the direction of
            // motion.
            cm.t.trailTriangulator.update(
                new Vector2(pos.x + MathUtils.cos(dir) * 0.2f, pos.y + MathUtils.sin(dir) * 0.2f),
                trailWidth, color, alpha, Config.PixelPerMeter)
        } else
            cm.t.trailTriangulator.reset()

    def updateEntity(entity: Entity, dt: VariableTimeData, cm: HeroPreRenderCM, pass: Int): Boolean = {
        // tickFraction blends the previous and current transforms for a smooth position between
        // ticks.
        val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
        val velocity = interpolateLinearVelocity(cm.i, cm.tc, dt.tickFraction)

        updateTrail(cm, dt)
        // In the listed states the spine update is skipped, so the skeleton keeps its last pose
        // while the trail still updates.
        if (!cm.h.sm.isActive("spawning", "dead1", "dead2", "waiting", "respawning", "hiding", "left", "afterLeave"))
        updateSpine(cm, pos, velocity, dt)
        false
    }
}
