package simulation

import client.PlayerID
import components.identity.RangerC
import ecs.{Entity, EntityID}
import ecs.messaging.MessageManager
import ecs.utils.Tick
import network.PlayerInputData
import org.junit.Assert._
import org.junit.Test
import systems.FixtureRef
import systems.dorririx.HeroSensor

/** The input history that reconciliation resimulates from and the client resends. */
class SnapshotManagerSTest {
  @Test def inputHistoryKeepsCopiesLatestPerTickAndThreeSeconds(): Unit = {
    val sm = new SnapshotManagerS(new MessageManager)
    val p = new PlayerID(1000)
    val in = PlayerInputData(true, false, false, false, false, false, 0f, false, false, new EntityID(-1L))
    sm.storeInput(new Tick(1), p, in)
    in.hookHint = new EntityID(5L)
    assertEquals(-1L, sm.getInput(new Tick(1), p).get.input.hookHint.value)
    sm.storeInput(new Tick(1), p, in.copy(moveLeft = false))
    assertFalse(sm.getInput(new Tick(1), p).get.input.moveLeft)
    assertEquals(1, sm.getInputs(new Tick(1)).size)
    (2 to 181).foreach(t => sm.storeInput(new Tick(t), p, in))
    assertTrue(sm.getInputs(new Tick(1)).isEmpty)
    assertTrue(sm.getInput(new Tick(2), p).isDefined)
    assertEquals(None, sm.getInput(new Tick(2), new PlayerID(1001)))
  }

  /** A snapshot copy of a ranger keeps its state, so a ranger that has appeared does not appear again in a resimulation. */
  @Test def aSnapshotKeepsTheRangersState(): Unit = {
    val ranger = new RangerC(new HeroSensor(new FixtureRef(0, 0), 30), None)
    (1 to 30).foreach(_ => ranger.sm.update(1))
    assertTrue(ranger.sm.isActive("alive"))
    val entity = new Entity(new EntityID(1L))
    entity.addComponent(ranger)
    assertTrue(new SnapshotManagerS(new MessageManager).copyEntity(entity).comp[RangerC].sm.isActive("alive"))
  }
}
