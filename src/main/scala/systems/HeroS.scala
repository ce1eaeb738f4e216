/*
 * Drives each hero every fixed tick from h.sm: it checks for death and plays landing effects, then
 * runs per-state velocity, post-processing boosts, curtain calls, combo resets and kill-timer
 * messages, then sets camera following. onStart picks one spawnpoint across all heroes, and h.sm
 * advances one tick only at the end of updateEntity.
 */
package systems

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.{MathUtils, Vector2}
import ecs._
import ecs.system.EntitySystem
import ecs.utils.{EntityRef, Tick}
import components._
import components.identity.{HeroC, SpawnpointC}
import zenrelia.particles.ParticleUtils
import _root_.rendering.PostprocessRenderTarget.{BoostDesaturationM, BoostDisplacementM, BoostRGBSeparationM}
import ecs.messaging.MessageManager
import audio.SoundManager
import player.{ComboSystem, KillTimerSystem}
import systems.CurtainS.CurtainCallM
import systems.BeatMapS.DeathM

class HeroS(mm: MessageManager,
            cs: ComboSystem) extends EntitySystem[HeroCM, FixedTimeData] {

  override def onAddEntity(e: Entity, cm: HeroCM, td: FixedTimeData) = {
    cm.h.spawnpoint.setup(engine)
  }

  /**
   * Holds the spawnpoint with the highest index that resolves, as picked in onStart, and stays
   * null when no hero exists.
   */
  private var bestSpawnpoint: EntityRef = _

  override def onStart(td: FixedTimeData, cf: ComponentFinder): Unit = {
    val hcs = cf.getAll(classOf[HeroC])

    if (hcs.nonEmpty) {
      // Pairwise reduce: a spawnpoint that is unset or resolves empty loses to the other one.
      // Otherwise the higher SpawnpointC index wins, e.g. 5 over 2, and equal indices go to the
      // lower entity ID.
      bestSpawnpoint = hcs.map(_.spawnpoint).reduce((spA, spB) =>
        if (spA.isSet && !spA.tryToResolve().isEmpty)
          if (spB.isSet && !spB.tryToResolve().isEmpty)
            if (spA.apply().comp[SpawnpointC].index > spB.apply().comp[SpawnpointC].index)
              spA
            else if (spA.apply().comp[SpawnpointC].index < spB.apply().comp[SpawnpointC].index)
              spB
            else if (spA.apply().ID < spB.apply().ID)
              spA
            else
              spB
          else
            spA
        else
          spB
      )
    }
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: HeroCM): Unit = {
    import cm._

    // Health at or below zero while living pushes DeathM and switches to dead1, which stops this
    // check from firing again.
    if (h.sm.isActive("living") && cm.hc._health <= 0) {
      h.sm.setActive("dead1")
      mm.push(DeathM())
    }

    if (optional.par != null) {
      // hard landing on fixture 2: spawn the particle/sound effect
      tc.ongoingContacts filter (cp => cp._2.thisFixtureIndex == 2) foreach {cp =>
        val impulse = cp._2.normalImpulse

        if (impulse > 10f && cm.fc.isOnGround) {
          // Only impulses above 10 get here, so loudness is above zero. An impulse of 25 gives (25
          // - 10) / 30 = 0.5, and 40 or more clamps to 1.
          val loudness = MathUtils.clamp((impulse - 10) / 30f, 0, 1)
          val angle = cp._2.normal.angleRad() - math.Pi.toFloat / 2

          optional.par.containers += new ParticleContainer("heroLand", new Vector2(tc.position),
            true,
            pe => ParticleUtils setAngle (pe, angle))

          SoundManager.playSound("hero/land", loudness, new Vector2(tc.position))
        }
      }
    }

    h.sm.getActive match {
      case "dead1" =>
        tc.setLinearVelocity(new Vector2(0, 0))

        mm.push(BoostRGBSeparationM(h.sm.getTimePastFraction * 1))
        mm.push(BoostDisplacementM(10f))
        mm.push(BoostDesaturationM(h.sm.getTimePastFraction * 1))

        cs.resetCombo()
      case "dead2" =>
        tc.setLinearVelocity(new Vector2(0, 0))

        // The curtain calls fire only when wasActive reports dead1, which ties them to the switch
        // from dead1.
        if (h.sm.wasActive("dead1")) {
          mm.push(CurtainCallM(0, new Color(0f, 0, 0, 0)))
          mm.push(CurtainCallM(3, Color.BLACK))
        }

        mm.push(BoostRGBSeparationM(1))
        mm.push(BoostDisplacementM(2f))
        mm.push(BoostDesaturationM(2f))
      case "waiting" =>
        {}
      case "spawning" =>
        // Past 90% of the spawning time the hero is launched with (9, 20), and hasEntered limits
        // StartKillTimer to the first such tick.
        if (h.sm.getTimePastFraction > 0.9f) {
          tc.setLinearVelocity(new Vector2(9f, 20f))

          if (!cm.hasEntered) {
            mm.push(KillTimerSystem.StartKillTimer())
          }
          cm.hasEntered = true
        }
      case "living" =>
        if (cm.fc.isOnGround || cm.sc.swimming) {
          cs.resetCombo()
        }

      case "leaving" =>
        // The curtain calls and StopKillTimer follow the switch from living, while the gravity and
        // damping entries below are re-added on every leaving tick.
        if (h.sm.wasActive("living")) {
          mm.push(CurtainCallM(0, new Color(0, 1, 0, 0)))
          mm.push(CurtainCallM(50, Color.WHITE))
          mm.push(CurtainCallM(20, new Color(0, 0, 0, 0.4f)))

          mm.push(KillTimerSystem.StopKillTimer())
        }

        tc.gravityScaleQueue.add("HeroS", 999, 0)
        tc.linearDampingQueue.add("HeroS", 999, 10)
      case "left" =>
        leaveTime += 1
        if (h.sm.wasActive("afterLeave")) {}
        if (leaveTime >= new Tick(30L)) {}
      case _ =>
    }

    // adjust camera (based on the state machine)
    if (optional.cfc != null && cf.enabled) {
      h.sm.getActive match {
        case "living" =>
          optional.cfc.greedy = false
          optional.cfc.resetSizeAndPosOffset()
        // Waiting or respawning makes the camera greedy with an inner radius of 10, and every
        // other state resets its size and position offsets.
        case "waiting" | "respawning" =>
          optional.cfc.greedy = true
          optional.cfc.innerRadius = 10

        case _ =>
          optional.cfc.greedy = false
          optional.cfc.resetSizeAndPosOffset()
      }
    }

    h.sm.update(1)
  }
}
