/*
 * Builds entities from a map's creation records and adds them to the engine.
 */
package map

import ecs.messaging.MessageManager
import ecs.Engine
import entities._

object MapCreator
{
  def fill(data: MapCreationData, ec : EntityCreator, mm: MessageManager, engine: Engine): Unit =
  {
    for (ed <- data.entities)
    {
      // One record can yield several entities, and each is added in the order returned.
      val e = ec.createEntities(ed)
      e.foreach(engine.addEntity)
    }
  }
}
