/*
 * Picks the entity nearest a world point as the editor's current selection. onStart clears the
 * candidate list and updateEntity appends each matched entity, so selectAt searches only the
 * entities gathered in the latest pass. The selection stays until deselect or the next selectAt.
 */
package mapeditor

import com.badlogic.gdx.math.Vector2

import components._
import ecs._
import ecs.system._

class EntitySelectionS(exceptComponents: Set[Class[_ <: Component]]) extends EntitySystem[EntitySelectionCM, FixedTimeData] {
  private val entities = collection.mutable.MutableList[Entity]()
  private var selected = None: Option[Entity]

  def getSelected: Option[Entity] = selected

  override def onStart(td: FixedTimeData, cf: ComponentFinder): Unit = {
    entities.clear()
  }

  def updateEntity(entity: Entity, dt: FixedTimeData, cm: EntitySelectionCM): Unit = {
    entities += entity
  }

  def deselect(): Unit = {
    selected = None
  }

  // Entities carrying one of the excluded components are skipped; candidates farther than 1 (squared distance) are ignored
  private def findNearest(worldP: Vector2): Option[Entity] =
    // Each entity is wrapped in Some so the fold can start from None, whose distance counts as
    // Float.MaxValue.
    entities.map(Some(_)).fold(None)((e1: Option[Entity], e2: Option[Entity]) =>
      if (exceptComponents.exists(e2.get.has(_))) e1
      else {
        val d1 = e1.fold(Float.MaxValue)(_.comp[TransformC].position.dst2(worldP))
        val d2 = e2.fold(Float.MaxValue)(_.comp[TransformC].position.dst2(worldP))
        // Only the new candidate's distance is range-checked; e.g. at squared distance 0.8 it
        // beats a kept 0.9, while at 1.2 it is dropped.
        if (d2 > 1.0f) e1
        else if (d1 < d2) e1 else e2
      })

  def selectAt(worldP: Vector2): Option[Entity] = {
    selected = findNearest(worldP)
    selected
  }
}
