/*
 * Render subsystem for forcer entities that admits only those whose visual bounding box is
 * visible, draws nothing for them and returns false.
 */
package systems.lannonia

import ecs.{ComponentFinder, Entity, VariableTimeData}

class ForcerRenderS
  extends EntityRenderSubSystem[ForcerRenderCM] {

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}
  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: Components) = {
    cm.aabb.isVisible
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: Components, pass: Int): Boolean = {
    false
  }
}
