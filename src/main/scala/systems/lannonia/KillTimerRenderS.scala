/*
 * Render subsystem holding a kill timer system and message manager; its pass hooks and update have
 * empty bodies, update returns false, and teardown only calls the parent's teardown.
 */
package systems.lannonia

import ecs.{ComponentFinder, VariableTimeData}
import ecs.messaging.MessageManager
import player.KillTimerSystem

class KillTimerRenderS(kt: KillTimerSystem, messageManager: MessageManager) extends BaseRenderSubSystem {
  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

  }

  override def teardown(): Unit = {

    super.teardown()
  }

  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {



    false
  }
}
