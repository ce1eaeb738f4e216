/*
 * Value class wrapping a player's integer ID; it prints as the bare number.
 */
package client

final class PlayerID(val value: Int) extends AnyVal {
  override def toString(): String = value.toString
}
