/*
 * Draws beam entities as decals, one segment per pair of consecutive chain vertices. Each visible
 * beam gets its main decal while not vanished, and a light decal whose jitter, width and alpha
 * follow the charging and vanished states. It runs a single pass.
 */
package systems.lannonia

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.MathUtils
import config.Config
import ecs.{VariableTimeData, ComponentFinder, Entity}
import zenrelia.math.EasingUtils
import zenrelia.math.MU._
import rendering.RenderContext

class BeamRenderS(rc: RenderContext) extends EntityRenderSubSystem[BeamCM] {
  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    // Beams are depth-tested but write no depth, so overlapping translucent decals don't hide each
    // other.
    Gdx.gl.glDepthMask(false)

    Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST)
  }
  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
  }

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: BeamCM): Boolean = {
    cm.aabb.isVisible
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: BeamCM, pass: Int): Boolean = {
    val maxVanishTime = 0.6f
    val pos = cm.tc.position
    // Once vanished, drawing continues only until vanishedTime reaches 0.6 s; vanishedTime grows
    // only while vanished.
    if (!cm.g.sm.isActive("vanished") || cm.vanishedTime < maxVanishTime) {
      if (cm.g.sm.isActive("vanished"))
        cm.vanishedTime += dt.dt
      // Each window of two vertices is one segment, so three vertices give two segments.
      cm.cc.vertices.sliding(2, 1).foreach(t => {
        val a = t(0)
        val b = t(1)
        val diff = a.dst(b)
        val angle = angleBetween(a, b)

        // While charging, the jitter range is ±2.1 times the time-past fraction, e.g. ±1.05 at
        // fraction 0.5.
        val xOffset = if (cm.g.sm.isActive("charging"))
          MathUtils.random(-cm.g.sm.getTimePastFraction *  2.1f,
                            cm.g.sm.getTimePastFraction *  2.1f)
        else 0
        val yOffset = if (cm.g.sm.isActive("charging"))
          MathUtils.random(-cm.g.sm.getTimePastFraction *  2.1f,
                            cm.g.sm.getTimePastFraction *  2.1f)
        else 0

        if (!cm.g.sm.isActive("vanished")) {
          // X scale is 0.2 times segment length, e.g. length 10 gives 2.
          cm.decal.get.setScale(0.4f * diff * 0.5f, 0.5f)
          cm.decal.get.setPosition(pos.x * Config.PixelPerMeter + xOffset,
            pos.y * Config.PixelPerMeter + yOffset, 0.4f)
          cm.decal.get.setRotationZ(angle * MathUtils.radiansToDegrees)
          db.add(cm.decal.get)
        }

        if (cm.g.sm.isActive("charging") || cm.g.sm.isActive("vanished")) {
          // Width grows from 1 to 4 as vanishedTime goes from 0 to 0.6 s.
          val widthScale = 1f + EasingUtils.outQuad(cm.vanishedTime / maxVanishTime) * 3f
          val alpha = if (cm.g.sm.isActive("vanished")) {
            // While vanished, alpha eases down as the vanish time runs out, e.g. 0.3 s gives an
            // input of 0.5.
            EasingUtils.inCubic(Math.max(0f, 1f - cm.vanishedTime / maxVanishTime))
          } else EasingUtils.inOutCubic(mapRange(cm.g.sm.getTimePastFraction, 0 , 0.8f, 0f, 1f), 0 , 0.9f)
          cm.decalLight.get.setColor(1f, 1f, 1f, alpha)
          // Length stretches by a third of the width growth, e.g. width 4 doubles length.
          cm.decalLight.get.setScale(0.4f * diff * 0.5f * ((widthScale - 1) / 3f+1), 0.5f * widthScale)
          cm.decalLight.get.setPosition(pos.x * Config.PixelPerMeter + xOffset,
            pos.y * Config.PixelPerMeter + yOffset, 0.4f)
          cm.decalLight.get.setRotationZ(angle * MathUtils.radiansToDegrees)
          db.add(cm.decalLight.get)
        }
      })
    }
    // No beam asks for another pass.
    false
  }
}
