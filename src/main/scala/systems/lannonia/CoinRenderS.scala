package systems.lannonia

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import com.badlogic.gdx.math.{MathUtils, Vector2}
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import rendering.{RegularRenderContext, RenderContext, TriangleEquilateralData}
import zenrelia.math.EasingUtils._

class CoinRenderS(rc: RenderContext) extends EntityRenderSubSystem[CoinRenderCM] {
  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    if(rc == RegularRenderContext) {
      size1 = (size1 + dt.dt) % 1
      size2 = (size2 + dt.dt) % 1
    }
  }
  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  /**
   * These pulse phases belong to the system, so every coin shares them. size2 runs half a cycle
   * ahead of size1.
   */
  var size1 = MathUtils.random()
  var size2 = size1 + 0.5f

  private def triangle(p: Vector2, d: Float, size: Float, color: Color, st: ShapeType) =
    // Position and size are in meters and are scaled to pixels. The angle d is passed unscaled.
    shb.add(TriangleEquilateralData(p.x * Config.PixelPerMeter, p.y * Config.PixelPerMeter, d, size * Config.PixelPerMeter, color, st))

  /**
   * Filters the Entities
   *
   * @param entity Current entity
   * @param dt     VariableTimeData
   * @param cm     ComponentMap to filter on
   * @return If the Entity should processed
   */
  override def preFilter(entity: Entity, dt: VariableTimeData, cm: CoinRenderCM): Boolean = cm.aabb.isVisible && !cm.c.collected

  /**
   * Draws the coin triangles for this Entity.
   *
   * @param entity Current Entity
   * @param dt     VariableTimeData
   * @param cm     ComponentMap for this Entity
   * @param pass   Current pass number
   * @return If the next pass should run
   */
  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: CoinRenderCM, pass: Int): Boolean = {
    val p = interpolatePosition(cm.i, cm.tc, dt.tickFraction)

    // Animation advances only in the regular context, so other contexts redraw the same state.
    if(rc == RegularRenderContext) {
      cm.dir += dt.dt * 2
    }

    // The entity ID modulo 2*pi gives each coin a fixed angle offset.
    val d = cm.dir + (entity.ID % MathUtils.PI2.toDouble).toFloat
    triangle(p, d, 0.5f, Color.WHITE, ShapeType.Filled)

    val d2 = cm.dir + (entity.ID % MathUtils.PI2.toDouble).toFloat - size1 / 2.0f
    // As the phase goes 0 to 1, the outline grows from 0.5 to 2.5 m and fades. For example, phase
    // 0.5 gives size 1.5 and alpha outQuad(0.25).
    val size3 = 0.5f + size1 * 2
    triangle(p, d2, size3, new Color(1,1,1,outQuad((1.0f - size1) / 2.0f)), ShapeType.Line)

    val d3 = cm.dir + (entity.ID % MathUtils.PI2.toDouble).toFloat - size2 / 2.0f
    val size4 = 0.5f + size2 * 2
    triangle(p, d3, size4, new Color(1,1,1,outQuad((1.0f - size2) / 2.0f)), ShapeType.Line)

    false
  }
}
