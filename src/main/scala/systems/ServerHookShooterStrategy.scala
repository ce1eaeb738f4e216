/*
 * Processes every player and ignores hook hints.
 */
package systems

class ServerHookShooterStrategy extends HookShooterStrategy {
  override def shouldBeProcessed(playerID: Int): Boolean = true
  override def setHookHint(currentTick: Long, playerID: Int, hookedEntityID: Long): Unit = {}
}
