package systems.lannonia

import com.badlogic.gdx.graphics.g3d.decals.Decal
import com.badlogic.gdx.math.MathUtils
import config.Config
import ecs._
import rendering.{GlitchRenderContext, GlowRenderContext, RenderContext}

class ChaserRenderS(rc: RenderContext) extends EntityRenderSubSystem[ChaserRenderCM] {
  override def onAddEntity(entity: Entity, cm: ChaserRenderCM, td: VariableTimeData): Unit = {
  }

  /**
   * Filters the Entities
   *
   * @param entity Current entity
   * @param dt     VariableTimeData
   * @param cm     ComponentMap to filter on
   * @return If the Entity should processed
   */
  override def preFilter(entity: Entity, dt: VariableTimeData, cm: ChaserRenderCM): Boolean = cm.ec.alive

  /**
   * Draws the chaser decal for this Entity.
   *
   * @param entity Current Entity
   * @param dt     VariableTimeData
   * @param cm     ComponentMap for this Entity
   * @param pass   Current pass number
   * @return If the next pass should run
   */
  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: ChaserRenderCM, pass: Int): Boolean = {
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    val angle = interpolateAngle(cm.i, cm.tc, dt.tickFraction)

    // In the glitch context the chaser is drawn at half opacity.
    val alpha = if(rc == GlitchRenderContext) 0.5f else 1.0f

    val d = if(rc == GlowRenderContext) cm.glow.get else cm.db.get
    // The glow decal is scaled slightly larger (0.45 against 0.4) so it extends past the base.
    d.setScale(if (rc == GlowRenderContext) 0.45f else 0.4f)
    d.setColor(1,1,1, alpha)
    // The position is converted from meters to pixels and drawn at z = 1.
    d.setPosition(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 1.0f)
    // Converts radians to degrees (180 / pi).
    d.setRotationZ(angle * MathUtils.radiansToDegrees)
    db.add(d)

    false
  }
}
