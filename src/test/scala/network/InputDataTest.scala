/*
 * Round-trips a batch of player inputs through PlayerInputArrayDataCompressor and checks that the
 * player ID and every input come back equal and in order. Each input sets a single flag; one also
 * sets a negative shoot direction and the largest hook hint. Two flags sharing a bit, or inputs
 * coming back reordered, would fail.
 */
package network

import client.PlayerID
import ecs.EntityID
import ecs.utils.Tick
import org.junit.Assert._
import org.junit.Test

class InputDataTest {
  @Test def eachFlagKeepsItsOwnBitAndInputsTheirOrder(): Unit = {
    val none = PlayerInputData(false, false, false, false, false, false, 0f, false, false, new EntityID(-1L))
    val inputs = Array(none.copy(moveLeft = true), none.copy(moveRight = true), none.copy(wantsToHook = true),
      none.copy(shootGun = true), none.copy(shortenRope = true), none.copy(extendRope = true), none.copy(use = true),
      none.copy(float = true, shootDir = -3.1f, hookHint = new EntityID(Long.MaxValue)), none)
    val compressed = PlayerInputArrayDataCompressor.compress(
      ClientInputArrayData(new Tick(7L), Array(PlayerInputArrayData(new PlayerID(3), inputs))))
    val back = PlayerInputArrayDataCompressor.uncompress(compressed.players(0))
    assertEquals(3, back.playerID.value)
    assertEquals(inputs.toSeq, back.inputs.toSeq)
  }
}
