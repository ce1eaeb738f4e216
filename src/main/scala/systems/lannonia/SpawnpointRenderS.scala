/*
 * Draws a white filled rotated 24 by 2 rectangle at each visible spawnpoint that lacks
 * InitialSpawnpointC.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import components.InitialSpawnpointC
import config.Config
import ecs.{Entity, VariableTimeData}
import rendering.RotatedRectData

class SpawnpointRenderS extends EntityRenderSubSystem[SCM] {

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: SCM): Boolean = cm.aabb.isVisible && !entity.has[InitialSpawnpointC]

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: SCM, pass: Int): Boolean = {
    // Both results are discarded, and the rectangle uses cm.tc's stored position and angle.
    interpolatePosition(cm.i, cm.tc,dt.tickFraction)
    interpolateAngle(cm.i, cm.tc,dt.tickFraction)
    // The position is converted from meters to pixels, but the width and height are passed
    // unscaled.
    shb.add(new RotatedRectData(
      cm.tc.position.x * Config.PixelPerMeter, cm.tc.position.y * Config.PixelPerMeter,
      24f, 2f,
      cm.tc.angle, Color.WHITE, ShapeType.Filled))
    false
  }
}
