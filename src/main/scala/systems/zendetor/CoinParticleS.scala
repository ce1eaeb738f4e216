/*
 * Gives each coin a followed "coin" particle container when it is added, then lets its effects
 * finish once the coin is collected.
 */
package systems.zendetor

import com.badlogic.gdx.math.Vector2
import components.ParticleContainer
import ecs.{Entity, FixedTimeData}
import ecs.system.EntitySystem

class CoinParticleS extends EntitySystem[CoinParticleCM,FixedTimeData]{
  override def onAddEntity(entity: Entity, cm: CoinParticleCM, td: FixedTimeData): Unit = {
    cm.par.containers += new ParticleContainer("coin", new Vector2(cm.tc.position), followsTransform = true)

  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: CoinParticleCM): Unit = {
    // Runs on every tick while collected, so each existing effect gets allowCompletion again;
    // containers whose pe is still None are skipped.
    if(cm.c.collected){
      cm.par.containers.foreach(pc=>{
        pc.pe match{
          case Some(x) =>
            x.get.allowCompletion()
          case _ =>
        }
      })

    }
  }
}
