/*
 * Renders the hero and drives its looping sounds, choosing what to draw from the hero state
 * machine and the current render context. updateEntity interpolates position and velocity between
 * logic ticks, then for the regular pass draws the skeleton and dash shield or, in hidden states,
 * stops the loops and draws the spawn effect. The spawn and leave effects derive a 0..1 progress
 * value each frame and use latches in HeroRenderCM to fire particles and sounds only once. The
 * glitch and glow passes draw extra layers of the same entity.
 */
package systems.lannonia

import audio.SoundManager
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.{MathUtils, Vector2}
import com.esotericsoftware.spine.SkeletonDecalRenderer
import components.ParticleContainer
import components.identity.HeroC
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import zenrelia.math.{EasingUtils, MU}
import rendering._
import systems.DashControlS
import utils.MyDecalGroupStrategy

class HeroRenderS(rc: RenderContext, sr: SkeletonDecalRenderer) extends EntityRenderSubSystem[HeroRenderCM] {
  override def onAddEntity(entity: Entity, cm: HeroRenderCM, td: VariableTimeData): Unit = {}

  /**
   * Stops the slide and wind loops so they do not keep playing after the hero is gone.
   */
  override def onRemoveEntity(entity: Entity, cm: HeroRenderCM): Unit = stopLoopingSounds(cm)

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  private def drawSpawn(pos: Vector2, cm: HeroRenderCM, dt: VariableTimeData): Unit = {
    // State-machine progress plus the sub-tick share of one fixed tick, scaled by SpawnTime and
    // capped at 1, so the effect moves smoothly between logic ticks.
    val fraction = Math.min(1, cm.h.sm.getTimePastFraction + dt.tickFraction * Config.FixedDT * Config.NumLogicalTicksPerSecond / HeroC.SpawnTime) //fraction of the spawning time

    val hitFraction = 0.9f
    val soundFraction = 0.05f
    val angle = 1.8707964f
    // Offset falls from 300 m at fraction 0 to 0 at hitFraction, so the shield flies in along
    // angle and reaches the hero at the hit.
    val yOffset = (1.0f - MU.mapRange(fraction, 0.0f, 1.0f, 0.0f, hitFraction)) * 300

    if (fraction < hitFraction) {
      cm.dashShield.get.setPosition(
        (pos.x + MathUtils.cos(angle) * yOffset) * Config.PixelPerMeter,
        (pos.y + MathUtils.sin(angle) * yOffset) * Config.PixelPerMeter,
        0.0f)
      // Rotated to angle − π, the direction it travels toward the hero.
      cm.dashShield.get.setRotationZ((angle - MathUtils.PI) * MathUtils.radDeg)
      cm.dashShield.get.setScale(0.3f)
      cm.dashShield.get.setColor(1, 1, 1, 1)
      db add cm.dashShield.get
    }

    // Beam width eases in between fraction 0.2 and 0.5, stays full until 0.9, then eases down to
    // nothing at 1.
    val glowBeamWidthFraction = if (fraction < 0.5f) {
      EasingUtils.inOutCubic(MU.mapRange(fraction, 0.0f, 1.0f, 0.2f, 0.5f))
    } else if (fraction >= 0.9f) {
      EasingUtils.inCubic(1.0f - MU.mapRange(fraction, 0.0f, 1.0f, 0.9f, 1.0f))
    } else {
      1.0f
    }
    // cos(fraction·100) adds a ±10% width flicker.
    val glowBeamWidthOscillation = 1.0f + MathUtils.cos(fraction * 100) * 0.1f
    // Alpha fades in with the width, then pulses between 0.7 and 0.8 of that, since cos/2 + 0.5
    // stays in [0,1].
    val glowBeamAlpha = EasingUtils.inOutCubic(MU.mapRange(fraction, 0.0f, 1.0f, 0.2f, 0.5f)) * (0.7f + (MathUtils.cos(fraction * 100) / 2 + 0.5f) * 0.1f)
    // The beam centre sits 97 m out along the same angle, slightly behind other decals on z.
    cm.spawnGlowBeam.get.setPosition(
      (pos.x + MathUtils.cos(angle) * 97) * Config.PixelPerMeter,
      (pos.y + MathUtils.sin(angle) * 97) * Config.PixelPerMeter,
      -0.1f)
    // (Pixels) beam should grow from its center! That's why the start position is shifted y =- size/2
    cm.spawnGlowBeam.get.setScale(0.5f * glowBeamWidthFraction * glowBeamWidthOscillation, 200.0f / cm.spawnGlowBeam.get().getHeight() * Config.PixelPerMeter + 1.0f)

    // The beam's length lies along its local y axis (the y scale stretches it to 200 m), so
    // subtracting a quarter turn points it along angle.
    cm.spawnGlowBeam.get.setRotationZ((angle - MathUtils.PI / 2.0f) * MathUtils.radDeg)
    cm.spawnGlowBeam.get.setColor(1, 1, 1, glowBeamAlpha)
    db add cm.spawnGlowBeam.get

    //enable the next hit
    if (fraction < hitFraction) {
      cm.hasSpawnHit = false
    }

    if (fraction < soundFraction) {
      cm.hasStartedSpawnSound = false
    }

    // Starts the spawn sound once progress passes 5%; the latch is cleared below 5% so the next
    // spawn replays it.
    if (fraction >= soundFraction && !cm.hasStartedSpawnSound) {
      SoundManager.playSound("hero/spawn", 0.5f, pos.x, pos.y)
      cm.hasStartedSpawnSound = true
    }

    // At 90% the die particles spawn at the logical, not interpolated, position, and the hit sound
    // plays once.
    if (fraction >= hitFraction && !cm.hasSpawnHit) {
      cm.par.containers += new ParticleContainer("heroDie", cm.tc.position, false)
      SoundManager.playSound("hero/spawnHit", 1.0f, pos.x, pos.y)
      cm.hasSpawnHit = true
    }
  }

  private def drawLeaving(pos: Vector2, cm: HeroRenderCM, dt: VariableTimeData): Unit = {
    // Same sub-tick extrapolation as drawSpawn, with 90 in place of SpawnTime.
    val fraction = Math.min(1, cm.h.sm.getTimePastFraction + dt.tickFraction * Config.FixedDT * Config.NumLogicalTicksPerSecond / 90) //fraction of the leaving time

    val hitFraction = 0.95f

    // Branches are tested from the highest fraction down: hidden below 0.8, grows until 0.9, full
    // until 0.95, then shrinks to 0 at 1.
    val glowBeamWidthFraction = if (fraction >= 0.95f) {
      EasingUtils.inCubic(1.0f - MU.mapRange(fraction, 0.0f, 1.0f, 0.95f, 1.0f))
    } else if (fraction > 0.9f) {
      1.0f
    } else if (fraction > 0.8f) {
      EasingUtils.inOutCubic(MU.mapRange(fraction, 0.0f, 1.0f, 0.8f, 0.9f))
    } else {
      0.0f
    }
    val glowBeamWidthOscillation = 1.0f + MathUtils.cos(fraction * 10) * 0.1f
    val glowBeamAlpha = 1.0f
    cm.spawnGlowBeam.get.setPosition(
      pos.x * Config.PixelPerMeter,
      pos.y * Config.PixelPerMeter,
      0.1f)
    // A 600 m beam centred on the hero and tilted by −20°.
    cm.spawnGlowBeam.get.setScale(0.5f * glowBeamWidthFraction * glowBeamWidthOscillation, 600.0f / cm.spawnGlowBeam.get().getHeight() * Config.PixelPerMeter + 1.0f)

    cm.spawnGlowBeam.get.setRotationZ(-20.0f)
    cm.spawnGlowBeam.get.setColor(1, 1, 1, glowBeamAlpha)
    db add cm.spawnGlowBeam.get

    // hasLeft is set here and never cleared by this system, so the vanish particles fire only
    // once.
    if (fraction >= hitFraction && !cm.hasLeft) {
      cm.par.containers += new ParticleContainer("heroVanish", cm.tc.position, false)

      cm.hasLeft = true
    }
  }

  private def draw(pos: Vector2, vel: Vector2, td: VariableTimeData, cm: HeroRenderCM, entity: Entity): Unit = {
    sr.draw(db, cm.h.skeleton, 0, entity.ID.value, sr.Identity)

    if (cm.dc.isDashing) {
      cm.dashShield.get.setPosition(
        pos.x * Config.PixelPerMeter,
        pos.y * Config.PixelPerMeter,
        1.0f)
      cm.dashShield.get.setRotationZ(vel.angle())
      cm.dashShield.get.setScale(0.3f)

      // Share of the dash elapsed, including the sub-tick part, capped at 1. Alpha rises linearly
      // over the first 10% (ttl 0.05 gives 0.5), then fades out on an exponential ease.
      val ttl = Math.min(1.0f, (cm.dc.activeTimer + td.tickFraction).toFloat / DashControlS.DashTime)
      val alpha = if (ttl < 0.1f) {
        MU.mapRange(ttl, 0.0f, 1.0f, 0.0f, 0.1f)
      } else {
        1.0f - EasingUtils.outExpo(MU.mapRange(ttl, 0.0f, 1.0f, 0.1f, 1.0f))
      }

      cm.dashShield.get.setColor(1, 1, 1, alpha)
      db add cm.dashShield.get
    }
  }

  /**
   * Resets the slide ramp and sets both IDs to -1, so sounds restarts the loops when the body is
   * next drawn.
   */
  private def stopLoopingSounds(cm: HeroRenderCM): Unit = {
    cm.slideTime = 0.0f
    if (cm.slideSoundID != -1) {
      SoundManager.stopSound("hero/slide", cm.slideSoundID)
      cm.slideSoundID = -1
    }
    if (cm.windSoundID != -1) {
      SoundManager.stopSound("hero/wind", cm.windSoundID)
      cm.windSoundID = -1
    }
  }

  private def sounds(cm: HeroRenderCM, pos: Vector2, velocity: Vector2, td: VariableTimeData): Unit = {
    if (cm.h.isSliding) {
      cm.slideTime += td.dt
      // Volume is |vx|/20, ramped in over the first half second of sliding. For example, vx 10
      // after 0.25 s gives 0.5 × 0.5 = 0.25, clamped to [0,1].
      val volume = MathUtils.clamp(Math.abs(velocity.x) / 20.0f * Math.min(cm.slideTime * 2.0f, 1.0f), 0.0f, 1.0f)
      if (cm.slideSoundID == -1) {
        cm.slideSoundID = SoundManager.playSound("hero/slide", volume, pos, true)
      } else {
        SoundManager.setVolume("hero/slide", cm.slideSoundID, volume)
      }
    } else {
      cm.slideTime = 0.0f
      if (cm.slideSoundID != -1) {
        SoundManager.stopSound("hero/slide", cm.slideSoundID)
        cm.slideSoundID = -1
      }
    }

    //Wind Sound
    val v = velocity.len2() * 0.0001f
    // Speed² × 0.0001 capped at 0.7. A speed of 50 gives 0.25; about 83.7 and above hits the cap.
    val volume = MathUtils.clamp(v, 0.0f, 0.7f)
    // The wind loop runs whenever the body is drawn, even at zero volume.
    if (cm.windSoundID == -1) {
      cm.windSoundID = SoundManager.playSound("hero/wind", volume, pos, true)
    } else {
      SoundManager.setVolume("hero/wind", cm.windSoundID, volume)
    }
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: HeroRenderCM, pass: Int): Boolean = {
    // Both values are interpolated by tickFraction, so rendering between logic ticks does not
    // stutter.
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    val velocity = interpolateLinearVelocity(cm.i, cm.tc, dt.tickFraction)

    // The same entity is updated once per render context, and each context draws a different
    // layer.
    rc match {
      case RegularRenderContext => // Render the non rare things
        // In these states the hero body is not drawn and the looping sounds are stopped. Only
        // spawning gets its own effect.
        if (cm.h.sm.isActive("spawning", "dead1", "dead2", "waiting", "respawning", "hiding", "left", "afterLeave")) {
          stopLoopingSounds(cm)
          if (cm.h.sm.isActive("spawning")) {
            drawSpawn(pos, cm, dt)
          }
        } else {
          draw(pos, velocity, dt, cm, entity)
          sounds(cm, pos, velocity, dt)
        }

        // Leaving is not among the hidden states, so the beam is drawn over the still-visible
        // hero.
        if (cm.h.sm.isActive("leaving")) {
          drawLeaving(pos, cm, dt)
        }
      case GlitchRenderContext =>
        // The mask is drawn in every state except the leaving ones, including spawning and dead.
        // Blending and group are set again before each add.
        if (!cm.h.sm.isActive("leaving", "afterLeave", "left")) {
          cm.glitchMask.get.setPosition(
            pos.x * Config.PixelPerMeter,
            pos.y * Config.PixelPerMeter + 2,
            0.0f)
          cm.glitchMask.get.setScale(0.6f)
          cm.glitchMask.get.setBlending(GL20.GL_ONE, GL20.GL_SRC_ALPHA)
          cm.glitchMask.get.value = MyDecalGroupStrategy.GROUP_SUBTRACTIVE
          this.db add cm.glitchMask.get
        }
      case GlowRenderContext =>
        // Glow redraws the skeleton and dash shield in the same visible states as the regular
        // pass, but plays no sounds.
        if (!cm.h.sm.isActive("spawning", "dead1", "dead2", "waiting", "respawning", "hiding", "left", "afterLeave")) {
          draw(pos, velocity, dt, cm, entity)
        }
      case _ =>
    }

    false
  }
}
