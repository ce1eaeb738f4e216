/*
 * Turns keyboard and mouse input into one-tick dialog signals (up, down, continue) on the
 * dialog-controllable component. It handles only the entity of the local player, and DialogS reads
 * the signals on that component later.
 */
package systems

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input.{Buttons, Keys}
import ecs.{ComponentFinder, Entity, FixedTimeData}
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import control.IGamepadInput
import client.LocalClientInfo
import config.DebugSwitchS

class DialogControlS(clientInfo: LocalClientInfo,
                     cameraS: CameraS,
                     gp: IGamepadInput,
                     mm: MessageManager,
                     debugSwitch: DebugSwitchS) extends EntitySystem[DialogControlCM, FixedTimeData] {

  override def onStart(dt: FixedTimeData, cf: ComponentFinder): Unit = {
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: DialogControlCM): Unit = {
    val playerID = cm.h.playerData.playerID
    // Entities of remote players are skipped, so their flags stay as they are.
    if (clientInfo.isLocalPlayer(playerID)) {
      if (cm.c.enabled) {
        kbdMouseInput(cm)
      } else {
        // While input is disabled, the signals are cleared but the stored key states are kept, so
        // a release that happens while disabled can still fire continue on the first enabled tick.
        cm.c.up = false
        cm.c.down = false
        cm.c.continue = false
      }
    }
  }

  private def kbdMouseInput(cm: DialogControlCM): Unit = {
    val upPressed = Gdx.input.isKeyPressed(Keys.UP) || Gdx.input.isKeyPressed(Keys.W)
    val downPressed = Gdx.input.isKeyPressed(Keys.DOWN) || Gdx.input.isKeyPressed(Keys.S)

    cm.c.up = false
    cm.c.down = false

    // Up and down fire only on the tick a key goes down, and up wins when both go down on the same
    // tick.
    if (upPressed && !cm.upPressed) {
      cm.c.up = true
    } else if (downPressed && !cm.downPressed) {
      cm.c.down = true
    }

    cm.upPressed = upPressed
    cm.downPressed = downPressed

    // continue fires on release
    val continuePressed = Gdx.input.isKeyPressed(Keys.SPACE) ||
                          Gdx.input.isKeyPressed(Keys.ENTER) ||
                          Gdx.input.isButtonPressed(Buttons.LEFT)
    // This is true only on the first tick after Space, Enter or left-click changes from held to
    // released.
    cm.c.continue = !continuePressed && cm.continuePressed
    cm.continuePressed = continuePressed

  }

private def gamepadInput(cm: DialogControlCM, controllerIndex: Int): Unit = {

}
}
