/*
 * Draws each active hook rope as a wavy line from its visual hook root to a tip, with a filled
 * circle at the tip. Over the first 0.14 s of activation the tip slides out from A to B, and
 * crossing that point fires a one-shot explosion and sound, tracked by wasActive.
 */
package systems.lannonia

import audio.SoundManager
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import com.badlogic.gdx.math.{MathUtils, Vector2}
import components._
import config.Config
import ecs.{Entity, VariableTimeData}
import zenrelia.math.{Interpolation, MU}
import zenrelia.particles.ParticleUtils
import _root_.rendering.{CircleData, GlitchRenderContext, RenderContext, WavesData}
import team.{ColorID, PlayerColors}

class RopeRenderS(implicit rc: RenderContext) extends EntityRenderSubSystem[RopeRenderCM] {
  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: RopeRenderCM, pass: Int): Boolean = {
    val ji = cm.jc.getJointInfo.asInstanceOf[RopeJointInfo]
    val jiPrev = cm.i
    // When this fails, wasActive resets, so the next activation fires its explosion again.
    if (ji.isSetup && jiPrev.prevActive && ji.isJointCreated) {
      val renderPosA: Vector2 = cm.rope.visualHookRoot
      val posA: Vector2 = Interpolation.linear(jiPrev.prevPositionA, ji.getPositionA, dt.tickFraction)


      val activeTime = cm.rope.activationTime
      val jibi = Interpolation.linear(jiPrev.prevPositionB, ji.getPositionB, dt.tickFraction)
      // the hook tip travels from A to B during the first 0.14 seconds
      val posB = if (activeTime < 0.14f) {
        // E.g. activeTime 0.07 gives f 0.5, which places the tip halfway from A to B.
        val f = activeTime / 0.14f
        Interpolation.linear(posA, jibi, f)
      } else {
        jibi
      }
      val dir = MU.angleBetween(posA, posB)

      if (!cm.wasActive && activeTime >= 0.14f) {
        if (cm.par != null) {
          val parString = if (cm.rope.colorID == PlayerColors.COLOR_ID1) "hookExplosion1" else "hookExplosion2"

          val explosion = new ParticleContainer(
            parString,
            new Vector2(posB),
            false,
            (pe: ParticleEffect) => {
              ParticleUtils.setAngle(pe, dir + MathUtils.HALF_PI)
            })
          // The effect is appended to entity A's ParticleC rather than cm.par, and get throws if
          // entity A is absent.
          ji.getEntityA.get.comp[ParticleC].containers += explosion
          SoundManager.playSound("hero/shootHook", 0.2f, posB)
        }

        // This is set even when cm.par is null, so the explosion is skipped for the whole
        // activation.
        cm.wasActive = true
      }

      val dist = posA.dst(posB)
      // During extension the limit grows with time: activeTime 0.035 gives 0.25 + 0.5 = 0.75 of
      // the max length, and from 0.07 s on the factor is 1.
      val maxDist = ji.getMaxLength * (if (activeTime < 0.14f) Math.min(1.0f, activeTime / 0.14f + .5f) else 1f)

      val color: Color =
        if (rc != GlitchRenderContext)
          PlayerColors.colors(cm.rope.colorID).lightColor
        else
          new Color(0, 0, 0, 1)

      // Slack between the limit and the current distance, clamped to 0–6 m, sets the wave
      // amplitude: e.g. 3 m of slack gives PixelPerMeter, and a rope at or past its limit gets 0.
      val curviness = Math.max(0, Math.min(6, maxDist - dist)) * Config.PixelPerMeter / 3
      val thickness = if (rc != GlitchRenderContext) 1.5f else 10f

      shb.add(WavesData(
        renderPosA.x * Config.PixelPerMeter,
        renderPosA.y * Config.PixelPerMeter,
        posB.x * Config.PixelPerMeter,
        posB.y * Config.PixelPerMeter,
        curviness,
        3,
        thickness,
        color
      ))
      shb.add(CircleData(posB.x * Config.PixelPerMeter, posB.y * Config.PixelPerMeter,
        2.3f,
        20, color, ShapeType.Filled))

      cm.rope.activationTime += dt.dt
    } else {
      cm.wasActive = false
    }
    false
  }
}
