/*
 * Lets the hook shooter system simulate only the local client's own players.
 */
package systems

import client.{LocalClientInfo, PlayerID}

abstract class ClientHookShooterStrategy(clientInfo: LocalClientInfo) extends HookShooterStrategy {
  override def shouldBeProcessed(playerID: Int): Boolean = clientInfo.isLocalPlayer(new PlayerID(playerID))
}
