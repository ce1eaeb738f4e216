package simulation

import client.PlayerID
import ecs.EntityID
import ecs.messaging.MessageManager
import ecs.utils.Tick
import network.PlayerInputData
import org.junit.Assert._
import org.junit.Test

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
}
