/*
 * Draws each visible, uncollected time extender as a filled, spinning white triangle with two line
 * triangles around it that grow and fade. size1 and size2 are phases shared by every entity, and
 * each pass advances them before the entities are drawn.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.{MathUtils, Vector2}
import com.badlogic.gdx.math.MathUtils.PI
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import zenrelia.math.EasingUtils
import rendering.{RegularRenderContext, RenderContext, TriangleEquilateralData}

class TimeExtenderRenderS(rc: RenderContext) extends EntityRenderSubSystem[TimeExtenderRenderCM] {
  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    if (rc == RegularRenderContext) {
      // The phases wrap into [0, 1). They advance only in the regular context, so other render
      // contexts reuse the same phase.
      size1 = (size1 + dt.dt) % 1
      size2 = (size2 + dt.dt) % 1
    }
  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
  }

  var size1: Float = MathUtils.random()
  /**
   * Starts half a cycle after size1, so the two outlines take turns. It can begin at or above 1,
   * but the first modulo brings it back into range.
   */
  var size2: Float = size1 + .5f

  private def triangle(p: Vector2, d: Float, size: Float, color: Color, st: ShapeType) = {
    // Positions and sizes are in meters and are scaled to pixels here.
    shb add TriangleEquilateralData(p.x * Config.PixelPerMeter, p.y * Config.PixelPerMeter, d,
      size * Config.PixelPerMeter, color, st)
  }

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: TimeExtenderRenderCM): Boolean = {
    cm.aabb.isVisible && !cm.c.collected
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: TimeExtenderRenderCM, pass: Int): Boolean = {
    val p = interpolatePosition(cm.i,cm.tc, dt.tickFraction)
    if (rc == RegularRenderContext) {
      cm.dir += dt.dt * 2
    }
    // The entity ID modulo 2π gives each entity its own fixed rotation offset.
    val d = cm.dir + (entity.ID % (2f * PI)).toFloat
    triangle(p, d, .5f, Color.WHITE, ShapeType.Filled)


    val d2 = cm.dir + (entity.ID % (2f * PI)).toFloat - size1 / 2f
    // The outline grows from 0.5 to 2.5 as the phase runs from 0 to 1. For example, size1 = 0.5
    // gives size 1.5 and alpha outQuad(0.25).
    val size3 = .5f + size1 * 2
    triangle(p, d2, size3, new Color(1, 1, 1, EasingUtils.outQuad((1 - size1) / 2f)), ShapeType.Line)


    val d3 = cm.dir + (entity.ID % (2f * PI)).toFloat - size2 / 2f
    val size4 = .5f + size2 * 2
    triangle(p, d3, size4, new Color(1, 1, 1, EasingUtils.outQuad((1 - size2) / 2f)), ShapeType.Line)

    false
  }
}
