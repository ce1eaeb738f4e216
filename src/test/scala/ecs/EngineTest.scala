package ecs

import config.Config
import org.junit.Assert._
import org.junit.Test

class EngineTest {
  private var removed = 0
  private class Body extends ComplexComponent { removeListeners += (() => removed += 1) }
  private class Keep extends Component

  /** The simulator clears all but the immutable entities before each resimulation, then adds a snapshot's. */
  @Test def removedEntitiesLeaveTheEngineAndReleaseOnce(): Unit = {
    val engine = new Engine(Config.FixedDT, "Test")
    engine.addEntity(Entity(EntityID(1L)).addComponent(new Body))
    engine.addEntity(Entity(EntityID(2L)).addComponent(new Body).addComponent(new Keep))
    engine.removeAllEntities((e: Entity) => !e.has[Keep])
    assertEquals(None, engine.getEntity(EntityID(1L)))
    assertTrue(engine.getEntity(EntityID(2L)).isDefined)
    engine.removeAllEntities((e: Entity) => !e.has[Keep])
    assertEquals(1, removed)

    // A single removal waits for the end of the tick.
    engine.removeEntity(EntityID(2L))
    assertTrue(engine.getEntity(EntityID(2L)).isDefined)
    engine._forceRemovalOfPendingEntities()
    assertEquals(None, engine.getEntity(EntityID(2L)))
    assertEquals(2, removed)
  }
}
