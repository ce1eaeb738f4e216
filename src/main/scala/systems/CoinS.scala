/*
 * Runs coin behaviour on each fixed tick while a coin is uncollected. Contact with a hero collects
 * the coin: it spawns particles, plays a sound, sets the flag and queues a heal of 1.0. The coin
 * also chases a hero, using the stored reference if it resolves and otherwise the nearest
 * qualifying contact. That hero is stored, and a force from Box2DUtils is applied toward it.
 */
package systems

import audio.SoundManager
import com.badlogic.gdx.math.Vector2
import components.identity.HeroC
import components.{HealthC, ParticleContainer, TransformC}
import components.HealthC.HealInfo
import ecs.{Entity, Aspect, FixedTimeData}
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import Aspect._
import physics.Box2DUtils
import zenrelia.math.MU
import zenrelia.Utils._

class CoinS (mm: MessageManager)
  extends EntitySystem[CoinCM, FixedTimeData] {

  /**
   * Sets up the stored hero reference with the engine before any update tries to resolve it.
   */
  override def onAddEntity(e: Entity, cm: CoinCM, td: FixedTimeData) {
    cm.f.hero.setup(engine)
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: CoinCM) {
    // The collected flag is set inside the loop below, so the chase step still runs once in the
    // tick of collection.
    if (!cm.f.collected) {
      cm.tc.ongoingContacts.values.filter(t => t.thisFixtureIndex == 0
        && t.otherFixtureIndex == 0 && t.eOther().has[HeroC, TransformC]).foreach(x => {
          cm.par.containers += new ParticleContainer("coinCollect",
            new Vector2(cm.tc.position), true)
          SoundManager.playSound("coin/collect", 0.1f, cm.tc.position)
          cm.f.collected = true
          x.eOther().comp[HealthC].healQueue +:= new HealInfo(1.0f)
      })

      (cm.f.hero.tryToResolve() match {
        case some: Some[Entity] => some
        case None =>
          // Candidates touch this coin's fixture 1 with their fixture 0, are in the living state
          // and have health below base health.
          val targets = cm.tc.ongoingContacts.values.filter(t => {
            t.thisFixtureIndex == 1 && t.otherFixtureIndex == 0 && t.eOther().has[TransformC] &&
              t.eOther().compOption[HeroC].exists(_.sm.isActive("living")) &&
              t.eOther().compOption[HealthC].exists(hc => hc._health < hc.baseHealth)
          }).map(_.eOther())

          // nearest candidate by squared distance
          targets.foldLeft[(Option[Entity], Float)]((Option.empty, Float.MaxValue))((a, b) => {
            val dst = b.comp[TransformC].position.dst2(cm.tc.position)
            // The earlier candidate is kept only when it is strictly closer, so ties go to the
            // later one. With squared distances 4 then 9, the first candidate stays.
            if (a._2 < dst)
              a
            else
              (Some(b), dst)
          })._1
      }) match {
        case Some(hero) =>
          cm.f.hero.set(hero)

          val position = hero.comp[TransformC].position
          val angle = MU.angleBetween(cm.tc.position, position)
          val distSquare = cm.tc.position.dst2(position)
          val curVel = cm.tc.linearVelocity
          val force = Box2DUtils.getNecessaryMoveForce(cm.tc.position, curVel, cm.tc.getMass,
            position, 100f, 1f)
          cm.tc.applyForceToCenter(force)
        case None =>
      }
    }
  }
}
