/*
 * Render sub-system over entities carrying the hero-plate components; only entities whose visual
 * bounding box is visible pass its filter.
 */
package systems.lannonia

import ecs.{Entity, VariableTimeData}

class HeroPlateRenderS() extends EntityRenderSubSystem[HeroPCM] {
  override def preFilter(entity: Entity, dt: VariableTimeData, cm: HeroPCM): Boolean = cm.aabb.isVisible
  /**
   * Ignores all its arguments and returns false for each entity and pass.
   */
  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: HeroPCM, pass: Int): Boolean = false

}
