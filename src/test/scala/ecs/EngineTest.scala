package ecs

import com.badlogic.gdx.physics.box2d.{BodyDef, World}
import components.{SimulationImmutableC, TransformC}
import config.Config
import ecs.messaging.MessageManager
import org.junit.Assert._
import org.junit.Test
import systems.{Box2DCreationQueue, TransformS}

class EngineTest {
  /** The simulator clears all but the immutable entities before each resimulation, then adds a snapshot's. */
  @Test def removedEntitiesLeaveTheEngineAndDestroyTheirBodiesOnce(): Unit = {
    val mm = new MessageManager
    val world = new World(Config.GravityVector, false)
    val engine = new Engine(Config.FixedDT, "Test")
    engine.addFixedSystem(new TransformS(mm, world, new Box2DCreationQueue))
    def tc = new TransformC(new BodyDef, Nil, false, false)
    engine.addEntity(Entity(EntityID(1L)).addComponent(tc))
    engine.addEntity(Entity(EntityID(2L)).addComponent(tc).addComponent(new SimulationImmutableC))
    engine.updateFixedSystemsOnce(mm)
    assertEquals(2, world.getBodyCount)
    engine.removeAllEntities((e: Entity) => !e.has[SimulationImmutableC])
    assertEquals(None, engine.getEntity(EntityID(1L)))
    assertTrue(engine.getEntity(EntityID(2L)).isDefined)
    engine.removeAllEntities((e: Entity) => !e.has[SimulationImmutableC])
    assertEquals(1, world.getBodyCount)

    // A single removal waits for the end of the tick.
    engine.removeEntity(EntityID(2L))
    assertTrue(engine.getEntity(EntityID(2L)).isDefined)
    engine._forceRemovalOfPendingEntities()
    assertEquals(None, engine.getEntity(EntityID(2L)))
    assertEquals(0, world.getBodyCount)

    // Added and removed within one tick, an entity never reaches the systems: no body is made for it.
    engine.addEntity(Entity(EntityID(3L)).addComponent(tc))
    engine.removeEntity(EntityID(3L))
    engine._forceRemovalOfPendingEntities()
    engine.updateFixedSystemsOnce(mm)
    assertEquals(0, world.getBodyCount)
  }
}
