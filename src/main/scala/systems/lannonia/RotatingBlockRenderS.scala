/*
 * Visits each rotating block entity, reads its transform position and angle and its size, and
 * returns false.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import ecs.{Entity, VariableTimeData}

class RotatingBlockRenderS extends EntityRenderSubSystem[RotatingBlockRenderCM] {
  private val fillColor = new Color(0,0.7882353f,0.8f,1)

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: RotatingBlockRenderCM, pass: Int): Boolean = {
    val position = cm.tc.position
    val size = cm.s.size
    val angle = cm.tc.angle
    false
  }
}
