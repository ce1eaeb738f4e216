/*
 * Spawns a followed "hookLineHook" effect once each time the line becomes hooked.
 */
package systems.zendetor

import com.badlogic.gdx.math.Vector2
import components.ParticleContainer
import ecs.{Entity, FixedTimeData}
import ecs.system.EntitySystem

class HookLineParticleS extends EntitySystem[HookLineParticleCM, FixedTimeData]{
  override def onAddEntity(entity: Entity, cm: HookLineParticleCM, td: FixedTimeData): Unit = {

  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: HookLineParticleCM): Unit = {
    // An empty hookedBy clears the flag so a later hook spawns again.
    if(cm.h.hookedBy.isEmpty){
      cm.isHooked  = false;
    }else if(!cm.isHooked){
      cm.par.containers += new ParticleContainer("hookLineHook", new Vector2(cm.tc.position), followsTransform = true)
      cm.isHooked = true;
    }else{
      cm.isHooked = true;
    }
  }
}
