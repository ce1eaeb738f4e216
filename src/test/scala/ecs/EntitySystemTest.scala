package ecs

import components.identity.GroundC
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import org.junit.Assert._
import org.junit.Test

/** Written like ChaserCM and DummyCM: the components come in an implicit parameter list. */
class ImplicitGroundCM(implicit val g: GroundC) extends ComponentMap

class EntitySystemTest {
  @Test def componentMapTakesComponentsFromAnImplicitParameterList(): Unit = {
    val seen = collection.mutable.Buffer[(Long, GroundC)]()
    val engine = new Engine(1f / 60, "Test")
    engine.addFixedSystem(new EntitySystem[ImplicitGroundCM, FixedTimeData] {
      def updateEntity(e: Entity, dt: FixedTimeData, cm: ImplicitGroundCM): Unit = seen += ((e.ID.value, cm.g))
    })
    val g = new GroundC
    engine.addEntity(new Entity(EntityID(1)).addComponent(g))
    engine.addEntity(new Entity(EntityID(2)))
    engine.updateFixedSystemsOnce(new MessageManager)
    assertEquals(Seq((1L, g)), seen)
  }
}
