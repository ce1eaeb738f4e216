/*
 * Decides which players are processed and receives hook hints when a hook lands on a forced
 * position.
 */
package systems

abstract class HookShooterStrategy {
  def shouldBeProcessed(playerID: Int): Boolean
  def setHookHint(tick: Long, playerID: Int, hookedEntityID: Long): Unit
}
