/*
 * Selects the local player's living hero while it acts on nothing; updateEntity then draws nothing
 * and returns false.
 */
package systems.lannonia

import client.LocalClientInfo
import com.badlogic.gdx.graphics.Color
import ecs.{Entity, VariableTimeData}

class HeroActRadiusRenderS(clientInfo: LocalClientInfo) extends EntityRenderSubSystem[HeroActRadiusRenderCM] {

  private val lineColor = new Color(1f, 1f, 1f, 0.5f)

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: HeroActRadiusRenderCM): Boolean = {
    // All five conditions must hold. The acting checks leave out the frame in which acting stops
    // and any action whose target is set.
    clientInfo.isLocalPlayer(cm.h.playerData.playerID) && 
    cm.h.sm.isActive("living") &&
    cm.a.isActing && 
    !cm.a.justStoppedActing &&
    !cm.a.actingUpon.isSet
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: HeroActRadiusRenderCM, pass: Int): Boolean = {
    false
  }

}
