/*
 * Packs each player's batch of inputs into a compact byte array and unpacks it again, while the
 * reference tick is carried alongside unchanged. The public compress maps every player through the
 * private compress. That method writes a 32-bit player id and an 8-bit count, then for each input
 * one byte of eight flag bits, a 32-bit float and a 64-bit hook hint. uncompress reads the same
 * fields in the same order, so any layout change must be made on both sides.
 */
package network

import java.io.{ByteArrayInputStream, ByteArrayOutputStream}

import client.PlayerID
import com.github.jinahya.io.bit.{BitInput, BitOutput, StreamInput, StreamOutput}
import ecs.EntityID
import ecs.utils.Tick

case class ClientInputArrayData(referenceTick: Tick, players: Array[PlayerInputArrayData]) {
  private def this() = this(new Tick(-1L), null)
}

case class PlayerInputArrayData(playerID: PlayerID, inputs: Array[PlayerInputData]) {
  private def this() = this(new PlayerID(-1), null)
}

case class PlayerInputData(moveLeft: Boolean, moveRight: Boolean,
                           wantsToHook: Boolean, shootGun: Boolean,
                           shortenRope: Boolean, extendRope: Boolean,
                           shootDir: Float, use: Boolean,
                           float: Boolean, var hookHint: EntityID) {
  private def this() = this(false, false, false, false, false, false, 0, false, false, EntityID(-1L))

  /**
   * Field-by-field copy, so reassigning the copy's var hookHint leaves the source untouched.
   */
  def this(other: PlayerInputData) = this(other.moveLeft, other.moveRight, other.wantsToHook,
    other.shootGun, other.shortenRope, other.extendRope, other.shootDir, other.use, other.float, other.hookHint)
}

case class CompressedClientInputArrayData(referenceTick: Tick, players: Array[Array[Byte]]) {
  private def this() = this(new Tick(-1L), null)
}

object PlayerInputArrayDataCompressor {

  def compress(input: ClientInputArrayData): CompressedClientInputArrayData = {
    new CompressedClientInputArrayData(input.referenceTick, input.players.map(compress))
  }

  /**
    * FORMAT of the compressed array:
    *  32 Bits: PlayerID
    *  8 Bit: Length of input array
    *
    *  INPUT:
    *       BOOLEANS: 8 Bits
    *       shootDir: Float (32 Bits)
    *       hookHint: Long (64 Bits)
    */
  private def compress(input: PlayerInputArrayData): Array[Byte] = {
    val baos = new ByteArrayOutputStream()
    val so = new StreamOutput(baos)
    val bo = new BitOutput(so)

    // Write PlayerID and length of input array

    bo.writeInt(32, input.playerID.value)
    // The count takes 8 bits, so a player's array must hold at most 255 inputs to round-trip.
    bo.writeInt(8, input.inputs.length)
    import scala.language.implicitConversions
    // Lets each Boolean be ascribed to Int as 1 or 0 in the flag packing below.
    implicit def bool2Flag(b: Boolean): Int = if (b) 1 else 0

    input.inputs.foreach { i =>
      var booleans: Int = 0

      // Each flag gets its own bit; for example, moveRight and shootGun alone give 0b1010 = 10.
      booleans |= (i.moveLeft: Int) << 0
      booleans |= (i.moveRight: Int) << 1
      booleans |= (i.wantsToHook: Int) << 2
      booleans |= (i.shootGun: Int) << 3
      booleans |= (i.shortenRope: Int) << 4
      booleans |= (i.extendRope: Int) << 5
      booleans |= (i.use: Int) << 6
      booleans |= (i.float: Int) << 7

      // Each input therefore costs 8 + 32 + 64 = 104 bits.
      bo.writeInt(8, booleans)
      bo.writeFloat(i.shootDir)
      bo.writeLong(64, i.hookHint.value)
    }
    baos.toByteArray
  }


  def uncompress(input: Array[Byte]): PlayerInputArrayData = {
    val s = new ByteArrayInputStream(input)
    val ai = new StreamInput(s)
    val bi = new BitInput(ai)

    val playerID = bi.readInt(32)
    val numInputs = bi.readInt(8)

    val inputData = new Array[PlayerInputData](numInputs)

    for (i <- 0 until numInputs) {
      val booleans = bi.readInt(8)
      // Masks mirror the bit positions in compress, so a flags byte of 10 yields only moveRight
      // and shootGun.
      val moveLeft = (booleans & (1 << 0)) != 0
      val moveRight = (booleans & (1 << 1)) != 0
      val wantsToHook = (booleans & (1 << 2)) != 0
      val shootGun = (booleans & (1 << 3)) != 0
      val shortenRope = (booleans & (1 << 4)) != 0
      val extendRope = (booleans & (1 << 5)) != 0
      val use = (booleans & (1 << 6)) != 0
      val float = (booleans & (1 << 7)) != 0
      val shootDir = bi.readFloat()
      val hookHint = bi.readLong(64)

      // Constructor order differs from the byte layout, because shootDir sits between extendRope
      // and use.
      val d = new PlayerInputData(moveLeft, moveRight, wantsToHook, shootGun, shortenRope, extendRope, shootDir, use, float, new EntityID(hookHint))
      inputData(i) = d
    }

    new PlayerInputArrayData(new PlayerID(playerID), inputData)
  }

}
