/*
 * Chooses a color for each door-line entity whose visual box is visible: a faint translucent grey
 * once it is triggered, otherwise the light shade of the team color for its color ID, with white
 * when that ID has no entry.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import ecs.{Entity, VariableTimeData}
import team.{ColorID, PlayerColors}

class DoorLineRenderS extends EntityRenderSubSystem[DoorLineRenderCM] {
  override def preFilter(entity: Entity, dt: VariableTimeData, cm: DoorLineRenderCM): Boolean =
    cm.aabb.isVisible

  override def updateEntity(entity: Entity,
                                      dt: VariableTimeData,
                                      cm: DoorLineRenderCM,
                                      pass: Int): Boolean = {
    val position = cm.tc.position
    val vertices = cm.chain.vertices

    val color = if(cm.tr.isTriggered) {
      new Color(0.5f, 0.5f, 0.5f, 0.2f)
    }else {
      PlayerColors.colors.get(cm.dl.colorID).fold(Color.WHITE)(teamColor => {
        teamColor.lightColor
      })
    }

    false
  }
}
