package systems.garrobex

import ecs.messaging.MessageManager
import ecs.{ComponentFinder, Engine, FixedTimeData}
import ecs.system.BaseSystem
import systems.telbelia.EntityAddRemoveS.{AddEntityM, RemoveEntityM}

/** Receives entity add/remove messages from the server.
  *
  * @param mm [[ecs.messaging.MessageManager]] used to receive messages.
  * @param engine [[ecs.Engine]] to add and remove entities to and from.
  */
class ClientEntityAddRemoveS(mm: MessageManager, engine: Engine) extends BaseSystem[FixedTimeData] {
  override def update(dt: FixedTimeData, cf: ComponentFinder): Unit = {
    mm.consumeAll[AddEntityM] foreach {
      AddEntityM =>
        engine.addEntity(AddEntityM.e)
    }
    // Removal repeats until a pass consumes no RemoveEntityM, so any removal pushed while pending
    // entities are removed is still handled in this update.
    var clean = false
    while (!clean) {
      clean = true
      mm.consumeAll[RemoveEntityM] foreach {
        RemoveEntityM =>
          engine.removeEntity(RemoveEntityM.ID)
          clean = false
      }
      engine._forceRemovalOfPendingEntities()
    }
  }
}
