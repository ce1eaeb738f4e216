/*
 * FloatingS is an entity system over FloatingCM entities whose add, remove and update handlers do
 * nothing.
 */
package systems

import ecs.system.EntitySystem
import ecs.{Entity, FixedTimeData}

class FloatingS extends EntitySystem[FloatingCM, FixedTimeData] {
	override def onAddEntity(e: Entity, cm: FloatingCM, td: FixedTimeData): Unit = {

  }

	override def onRemoveEntity(e: Entity, cm: FloatingCM): Unit = {

  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: FloatingCM): Unit = {

  }
}
