/*
 * Moves blower entities through a string-keyed state machine each fixed step. While "idle", the
 * blower waits for its sensor to report entities. In "blow", it pushes each sensed entity every
 * step and drops back to idle once none remain. A contact with a living hero switches it to
 * "explode", which queues damage and a hit on that hero. A hidden continuous particle effect,
 * created when the entity is added, is shown or allowed to finish at these transitions.
 */
package systems.valnovio

import com.badlogic.gdx.math.{MathUtils, Vector2}
import components.{HealthC, HittableC, ParticleContainer, TransformC}
import components.HealthC.HurtInfo
import components.HittableC.HitInfo
import components.identity.HeroC
import ecs._
import ecs.system.EntitySystem
import zenrelia.Vector2MGExtension._
import zenrelia.math.MU

class BlowerS extends EntitySystem[BlowerCM, FixedTimeData] {
  /** Called when an entity of the system is added. */
  override def onAddEntity(entity: Entity, cm: BlowerCM, td : FixedTimeData): Unit = {
    // Only entities with particles get the effect, and later steps test blowerCircleIn for null
    // rather than par.
    if (cm.optional.par != null) {
      cm.optional.blowerCircleIn = new ParticleContainer("blowerCircleInContinuous", new Vector2(cm.tc.position), false)
      cm.optional.blowerCircleIn.hide = true
      cm.optional.par.containers += cm.optional.blowerCircleIn
    }
  }

  override def onStart(dt: FixedTimeData, cf: ComponentFinder): Unit = {}

  /** Die Update methode für jede Entity. */
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: BlowerCM): Unit = {
    import cm._

    bc.sm.update(1)
    bc.sm.getActive match {
      case "idle" =>
        if (bc.blowSensor.update(tc).nonEmpty) {
          bc.sm.setActive("blow")
          if (optional.blowerCircleIn != null) {
            optional.blowerCircleIn.pe.get.get.reset()
            optional.blowerCircleIn.hide = false
            optional.par.containers += new ParticleContainer("blowerCircleInStart", new Vector2(tc.position), false)
          }
        }
      case "blow" =>
        val targets = bc.blowSensor.update(tc)
        targets.foreach(e => {
          // This tc shadows cm.tc, so the blower's own transform is reached through cm.
          val tc = e.comp[TransformC]
          val dir = MU.angleBetween(tc.position, cm.tc.position)
          // dst2 gives the squared distance: at 4 the force is 40 + 25 = 65, below about 1.67 it
          // caps at 100, and at 0 the infinite quotient also caps at 100.
          val dist = tc.position.dst2(cm.tc.position)
          val force = 40 + Math.min(60f, (1 / dist) * 100f)
          tc.applyForceToCenter(MathUtils.cos(dir) * force, MathUtils.sin(dir) * force)
        })

        if (targets.isEmpty) {
          bc.sm.setActive("idle")
          if (optional.blowerCircleIn != null) {
            optional.blowerCircleIn.pe.get.get.allowCompletion()
          }
        }

        // Only the first contact of fixture 1 against fixture 2 of a living hero counts.
        val collidesWithTarget = tc.ongoingContacts.values.find(p =>
          p.thisFixtureIndex == 1 && p.otherFixtureIndex == 2
            && p.eOther().compOption[HeroC].exists(_.sm.isActive("living"))
        )

        collidesWithTarget.foreach(c => {
          bc.sm.setActive("explode")
          val target = c.eOther()
          target.comp[HealthC].hurtQueue +:= HurtInfo(3f, entity.ID)
          val tc = target.comp[TransformC]
          // The argument order is reversed from the blow force above.
          val dir = MU.angleBetween(cm.tc.position, tc.position)
          target.comp[HittableC].hitQueue +:= HitInfo(dir, 20f, 40, true)

          if (optional.blowerCircleIn != null) {
            optional.blowerCircleIn.pe.get.get.allowCompletion()
            optional.par.containers += new ParticleContainer("blowerCircleInExplode", new Vector2(cm.tc.position), false)
          }
        })

      // These states do nothing here, but listing them keeps the match from throwing.
      case "charge" =>
      case "explode" =>
    }

  }
}
