package player

import components.HealthC
import components.HealthC.HurtInfo
import components.identity.HeroC
import ecs.{FixedTimeData, ComponentFinder}
import ecs.messaging.{Message, MessageManager}
import ecs.system.BaseSystem

/**
  * The kill timer is a system that constantly hurts the player.
  *
  * While running, every update queues a small hurt on the health of each hero. It is started and stopped by
  * StartKillTimer and StopKillTimer messages.
  */
class KillTimerSystem(private val beginTTL: Long, mm: MessageManager)
  extends BaseSystem[FixedTimeData] {

  private var running = false
  override def update(td: FixedTimeData, cf: ComponentFinder): Unit = {
    // Start is consumed before stop, so if both arrive in one update, the timer ends up stopped.
    mm.consumeAll[KillTimerSystem.StartKillTimer].foreach({ m =>
      running = true
    })
    mm.consumeAll[KillTimerSystem.StopKillTimer].foreach({ m =>
      running = false
    })
    // A hurt is queued once per update while running, so damage grows with the number of updates.
    if (running) {
      cf.getAllEntities[HeroC] foreach { e =>
        e.compOption[HealthC] foreach { hc =>
          hc.hurtQueue :+= new HurtInfo(0.02f, -1, 0, true, false)
        }
      }
    }
  }
}

object KillTimerSystem {
  case class StartKillTimer() extends Message
  case class StopKillTimer() extends Message
}
