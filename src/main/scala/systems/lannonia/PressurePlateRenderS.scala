/*
 * Filters pressure plates down to the visible ones but draws nothing for them.
 */
package systems.lannonia

import ecs.{Entity, VariableTimeData}

class PressurePlateRenderS extends EntityRenderSubSystem[PPCM] {
  override def preFilter(entity: Entity, dt: VariableTimeData, cm: PPCM): Boolean = {
    if(!cm.aabb.isVisible) return false

    true
  }
  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: PPCM, pass: Int): Boolean = {
    // No drawing happens for a pressure plate; every call returns false.
    false
  }
}
