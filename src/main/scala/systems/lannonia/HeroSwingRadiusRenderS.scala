/*
 * Render subsystem over hero swing-radius component maps; it holds a half-transparent black line
 * colour, and its per-entity update draws nothing and returns false.
 */
package systems.lannonia

import client.LocalClientInfo
import com.badlogic.gdx.graphics.Color
import ecs.{Entity, VariableTimeData}

class HeroSwingRadiusRenderS(clientInfo: LocalClientInfo) extends EntityRenderSubSystem[HeroSwingRadiusRenderCM] {

  private val lineColor = new Color(0,0,0,.5f)

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: HeroSwingRadiusRenderCM, pass: Int): Boolean = {
    false
  }

}
