/*
 * Draws each visible goal entity. In every context except the glitch one, each goal gets five
 * growing, fading outline triangles and two pulsing decals. In the glitch context, a reached goal
 * gets only a filled triangle whose alpha follows its reached time. The fields dir and size
 * advance once per pass in onStartPass, and every updateEntity call in that pass reads them, so
 * all goals animate in step.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import com.badlogic.gdx.math.{MathUtils, Vector2}
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import zenrelia.math.{EasingUtils, MU}
import rendering.{GlitchRenderContext, RenderContext, TriangleEquilateralData}

class GoalRenderS(rc: RenderContext) extends EntityRenderSubSystem[GoalRenderCM] {
  var dir: Float = 0
  var size: Float = 0

  private def NumTriangles = 5

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    dir += dt.dt*2
    // Size wraps within [0, 1) and serves as the shared growth phase of the triangles.
    size = (size + dt.dt) % 1
  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

  }
  private def triangle(p: Vector2, d: Float, size: Float, color: Color, st: ShapeType) = {
    this.shb.add(new TriangleEquilateralData(p.x*Config.PixelPerMeter, p.y*Config.PixelPerMeter, d, size*Config.PixelPerMeter, color, st))
  }
  
  override def preFilter(entity: Entity, dt: VariableTimeData, cm: GoalRenderCM): Boolean = {
    return cm.aabb.isVisible
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: GoalRenderCM, pass: Int): Boolean = {
    val pos = cm.tc.position
    if(rc!=GlitchRenderContext) {
      for (i <- 0 until NumTriangles) {
        // Spaces the five triangles a fifth of a cycle apart, e.g. size 0.9 with i=1 gives
        // (0.9+0.2)%1 = 0.1, so one triangle restarts while the others are still growing.
        val sizeBase = (size + i * (1f / NumTriangles.toFloat)) % 1f
        // The entity ID reduced modulo 2π adds a fixed per-goal rotation, and each triangle turns
        // back slightly as it grows.
        val d = dir + (entity.ID % (2 * MathUtils.PI).toDouble).toFloat - sizeBase / 2f
        // Side length grows from 0.5 to 10.5 metres while the alpha eases from 1 towards 0.
        triangle(pos, d, size = 0.5f + sizeBase * 10, new Color(1, 1, 1, EasingUtils.outQuad((1f - sizeBase) / 1f)), ShapeType.Line)
      }

      val glowSize = (60f + MathUtils.cos(dt.overall * 4) * 10f) / 200f
      cm.glow.get().setScale(glowSize)
      cm.glow.get().setPosition(pos.x*Config.PixelPerMeter, pos.y*Config.PixelPerMeter, 0.1f)
      this.db.add(cm.glow.get())

      cm.base.get().setPosition(pos.x*Config.PixelPerMeter, pos.y*Config.PixelPerMeter, 0f)
      cm.base.get().setScale(0.45f+MathUtils.cos(dt.overall*6)*0.1f)
      this.db.add(cm.base.get())
    }

    // The alpha eases up over the first 60 units of reached time, and beyond that it comes from
    // MU.mapRange over the 60 to 120 span.
    if (rc==GlitchRenderContext && cm.c.isReached) {
      val alpha = if (cm.c.reachedTime <= 60d) {
        EasingUtils.outExpo((cm.c.reachedTime/60d).toFloat)
      }
      else{
        EasingUtils.outQuad(MU.mapRange(cm.c.reachedTime.toFloat, 1f, 0f, 60f, 120f))
      }
      triangle(pos, 0f, size = 50f, new Color(1, 1, 1, alpha), ShapeType.Filled)
    }

    false
  }
}
