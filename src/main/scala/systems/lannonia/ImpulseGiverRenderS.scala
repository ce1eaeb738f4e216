/*
 * Draws each visible impulse giver as a one-unit-thick white line across its direction, queued
 * through shb.
 */
package systems.lannonia

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.{Color, GL20}
import com.badlogic.gdx.math.{MathUtils, Vector2}
import config.Config
import ecs.{Entity, VariableTimeData}
import rendering.RectLineData

class ImpulseGiverRenderS() extends EntityRenderSubSystem[ImpulseGiverRenderCM] {
  override def preFilter(entity: Entity, dt: VariableTimeData, cm: ImpulseGiverRenderCM): Boolean = {
    cm.aabb.isVisible && cm.ig.isVisible
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: ImpulseGiverRenderCM, pass: Int): Boolean = {

    // Depth writes are turned off while depth testing stays on, so the line is hidden behind
    // nearer geometry without occluding what is drawn later.
    Gdx.gl.glDepthMask(false)
    Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST)

    cm.accumulator += dt.dt
    val p = cm.tc.position
    // endpoints of a line of the giver's width, perpendicular to its direction
    val p1 = new Vector2((p.x + MathUtils.cos(cm.ig.dir + MathUtils.HALF_PI) * cm.ig.width/2) * Config.PixelPerMeter,
      (p.y + MathUtils.sin(cm.ig.dir + MathUtils.HALF_PI) * cm.ig.width / 2) * Config.PixelPerMeter)
    // Example: position (0, 0), dir 0, width 2 gives p1 = (0, PixelPerMeter) and p2 = (0,
    // -PixelPerMeter).
    val p2 = new Vector2((p.x - MathUtils.cos(cm.ig.dir + MathUtils.HALF_PI) * cm.ig.width/2) * Config.PixelPerMeter,
      (p.y - MathUtils.sin(cm.ig.dir + MathUtils.HALF_PI) * cm.ig.width / 2) * Config.PixelPerMeter)

    shb.add(new RectLineData(p1.x , p1.y, p2.x , p2.y, 1f, Color.WHITE))
    false
  }
}
