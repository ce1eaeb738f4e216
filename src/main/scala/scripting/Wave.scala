/*
 * Holds the entries of one wave and spawns them over time as a coroutine. Entries are queued
 * through add, which creates them later from creation data, or through addExisting for entities
 * that already exist. The run coroutine announces the wave index, then on each step creates the
 * entries whose delay has passed, advances its tick counter and yields. It finishes once no
 * tracked entry is still pending or holds a living enemy.
 */
package scripting

import components.EnemyC
import ecs.Entity
import ecs.messaging.MessageManager
import ecs.utils.Tick
import entities.{EntityCreationData, EntityCreator}
import org.coroutines._
import systems.lannonia.WaveRenderS
import systems.telbelia.EntityAddRemoveS

class Wave(index: Int) {

  abstract class Element(val spawnDelay: Long) {
    var entity = Option.empty[Entity]
  }

  class CreateElement(val ecd: EntityCreationData, spawnDelay: Long) extends Element(spawnDelay)

  class PickupElement(e: Entity, spawnDelay: Long) extends Element(spawnDelay) {
    entity = Some(e)
  }

  private[this] var elements = List.empty[Element]

  def add(e: EntityCreationData, spawnDelay: Long = 0): Unit = {
    elements +:= new CreateElement(e, spawnDelay)
  }

  def addExisting(e: Entity, spawnDelay: Long = 0): Unit = {
    elements +:= new PickupElement(e, spawnDelay)
  }

  private[this] def isCleared: Boolean = {
    // An element with no entity yet counts as uncleared, and an entity lacking EnemyC counts as
    // cleared.
    !elements.exists(_.entity.fold(true)(_.compOption[EnemyC].fold(false)(_.alive)))
  }

  private[this] var runTime = Tick(0)
  val run = coroutine { (ec: EntityCreator, mm: MessageManager) =>
    mm.push(WaveRenderS.QueueWaveIndicator(index))

    while (!isCleared) {
      // The comparison is strict, so a delay of 0 spawns on the second step, when runTime is 1.
      for (e <- elements.filter(e => e.entity.isEmpty && Tick(e.spawnDelay) < runTime)) {
        e match {
          case e2: CreateElement =>
            val entities = ec.createEntities(e2.ecd)
            for (e <- entities)
              mm.push(new EntityAddRemoveS.AddEntityM(e))
            assert(entities.head.has[EnemyC])
            // Only the first created entity is tracked for clearing the wave.
            e2.entity = entities.headOption
          case _: PickupElement =>
        }
      }
      runTime += Tick(1)
      yieldval()
    }
  }

}
