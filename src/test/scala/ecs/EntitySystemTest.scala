/*
 * Builds a chaser and a dummy through EntityCreator and forces their weak points' dash targets
 * into state hit. It then checks that one fixed update moves both enemies into dying.
 */
package ecs

import client.LocalClientInfo
import com.badlogic.gdx.physics.box2d.World
import components.DashTargetC
import components.identity.{ChaserC, DummyC}
import config.Config
import ecs.messaging.MessageManager
import entities.EntityCreator.{Context, _ClientServerContext}
import entities.{ChaserCreationData, DummyCreationData, EntityCreator}
import org.junit.Assert._
import org.junit.Test
import systems.{Box2DCreationQueue, TransformS}
import systems.valnovio.{ChaserS, DummyS}
import zenrelia.math.Vector2R

class EntitySystemTest {
  /** ChaserCM and DummyCM take their components, and the particles in their optional maps, in implicit parameter lists. */
  @Test def hitWeakPointSetsChaserAndDummyDying(): Unit = {
    implicit val mm: MessageManager = new MessageManager
    implicit val context: Context = new _ClientServerContext(new LocalClientInfo)
    // TransformS gets its own World and is passed implicitly along with mm and context. The engine
    // itself never runs this TransformS.
    implicit val ts: TransformS = new TransformS(mm, new World(Config.GravityVector, false), new Box2DCreationQueue)
    val engine = new Engine(Config.FixedDT, "Test")
    engine.addFixedSystem(new ChaserS)
    engine.addFixedSystem(new DummyS)
    val ec = new EntityCreator(context, Config.MapConfiguration)
    (ec.createEntities(ChaserCreationData(new Vector2R(0, 20), 0f, EntityID(100L))) ++
      ec.createEntities(DummyCreationData(new Vector2R(10, 20), 0f, EntityID(200L)))).foreach(engine.addEntity)
    // both weak points have the enemy's ID + 1
    Seq(101L, 201L).foreach(id => engine.getEntity(EntityID(id)).get.comp[DashTargetC].sm.setActive("hit"))
    // A single fixed tick is enough: ChaserS and DummyS see the hit state and switch their
    // enemies' state machines.
    engine.updateFixedSystemsOnce(mm)
    // 100 and 200 are the IDs given to the chaser and the dummy in their creation data.
    assertEquals("dying", engine.getEntity(EntityID(100L)).get.comp[ChaserC].sm.getActive)
    assertEquals("dying", engine.getEntity(EntityID(200L)).get.comp[DummyC].sm.getActive)
  }
}
