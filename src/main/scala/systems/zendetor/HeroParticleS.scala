/*
 * Watches each hero's state machine once per tick and spawns one-off particles on death and
 * respawn, picking the effect by player colour.
 */
package systems.zendetor

import audio.SoundManager
import com.badlogic.gdx.math.Vector2
import components.ParticleContainer
import ecs.{Entity, FixedTimeData}
import ecs.system.EntitySystem
import team.PlayerColors

class HeroParticleS extends EntitySystem[HeroParticleCM,FixedTimeData]{
  override def onAddEntity(entity: Entity, cm: HeroParticleCM, td: FixedTimeData): Unit = {

  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: HeroParticleCM): Unit = {
    // Fires only on the tick the state changes and "dead1" is active; COLOR_ID1 selects
    // "heroExplode1", any other colour "heroExplode2".
    if(cm.lastState != cm.h.sm.getActive && cm.h.sm.isActive("dead1")){
      //The hero just died. So spawn some particles
      val parString = if(cm.h.playerData.colorID == PlayerColors.COLOR_ID1) "heroExplode1"
      else "heroExplode2"
      cm.par.containers += new ParticleContainer(parString, cm.tc.position, followsTransform = false)
    }else if(cm.lastState =="respawning" && cm.h.sm.isActive("living")){
      val parString = if(cm.h.playerData.colorID == PlayerColors.COLOR_ID1) "heroSpawn1"
      else "heroSpawn2"

      cm.par.containers += new ParticleContainer(parString,
        new Vector2(cm.tc.position.x, cm.tc.position.y-0.5f),
        followsTransform = false)
      SoundManager.playSound("hero/respawn", 1f, cm.tc.position.x, cm.tc.position.y)
    }
    // Must run after the checks, or a transition would be missed or repeated.
    cm.lastState = cm.h.sm.getActive
  }
}
