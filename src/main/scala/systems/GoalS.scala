package systems

import audio.SoundManager
import com.badlogic.gdx.math.{MathUtils, Vector2}
import components._
import components.identity._
import config.Config
import ecs._
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import zenrelia.math.{MU, Vector2R}
import player.ComboSystem
import systems.BeatMapS.BeatMapM
import systems.lannonia.SliceRenderS.AddSliceM

/**
  * Attracts the [[HeroC]] and finishes the level
  * @param mm The [[MessageManager]]
  * @param cs The [[ComboSystem]]
  */
class GoalS(mm: MessageManager, cs: ComboSystem) extends EntitySystem[GoalCM, FixedTimeData] {
  /**
   * Called when an [[ecs.Entity]] is added to this system
   *
   * @param e        The entity
   * @param cm       The Components
   * @param t The time
   */
  override def onAddEntity(e: Entity, cm: GoalCM, t: FixedTimeData): Unit = {
    if (cm.optional.par != null) {
      cm.optional.par.containers += new ParticleContainer("goal",
        new Vector2(cm.tc.position),
        true)
    }
    // The sensor must be set up before update queries it.
    cm.gc.heroSensor.setup(engine)
  }

  /**
   * The function called to process an entity
   *
   * @param entity The entitiy
   * @param dt     The time delta (dt): How much time has passed since this function was last called
   * @param cm     The entity's [[ComponentMap]]
   */
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: GoalCM): Unit = {
    var targets = cm.gc.heroSensor.update(
      cm.tc,
      (sensorReported,persisted) => {
        // A persisted target is kept while it is still living. Otherwise the fresh sensor result
        // takes over.
        persisted match {
        case Some(t) =>
          if (!t.comp[HeroC].sm.isActive("living"))
            sensorReported
          else
            persisted
        case None =>
          sensorReported
        }
      })

    targets.foreach(e => {
      val etc = e.comp[TransformC]
      // The pull stops once the goal is reached, but the control and physics overrides below still
      // run every tick.
      if (!cm.gc.isReached) {
        cm.ttAttract += Config.FixedDT
        //Attract the hero
        val dir = MU.angleBetween(etc.position, cm.tc.position)
        // dst2 is the squared distance, so the middle term is 200/d², capped at 250. A distance of
        // 0 gives Infinity, which the cap turns into 250.
        val dist = etc.position.dst2(cm.tc.position)
        // For example, at distance 2 after 1 s the force is 180 + 50 + 40 = 270.
        val force = 180 + Math.min(250, 1 / dist * 200) + cm.ttAttract * 40
        etc.applyForceToCenter(MathUtils.cos(dir) * force, MathUtils.sin(dir) * force)
      }
      e.comp[ControllableC].enabled = false
      etc.gravityScaleQueue.setVolatile(0)
      etc.linearDampingQueue.setVolatile(5)
    })
    //Count the ticks since the goal was reached
    if (cm.gc.isReached) {
      // This counts ticks, not seconds.
      cm.gc.reachedTime += 1
    }
    //Check if the hero is touching
    val collidesWithTarget = cm.tc.ongoingContacts.values.find(p => p.thisFixtureIndex == 0 && p.otherFixtureIndex == 0 && p.eOther().compOption[HeroC].exists(c => c.sm.isActive("living")))

    collidesWithTarget.foreach(cp => {
      // Once the hero is "leaving" it no longer matches the "living" check, so this block runs
      // once per hero.
      cp.eOther().comp[HeroC].sm.setActive("leaving")
      cm.gc.isReached = true
      cm.gc.finishTime = dt.tick
      cm.optional.par.containers += new ParticleContainer("dashHit", cm.tc.position, false)
      SoundManager.playSound("hero/slash", 2f, cm.tc.position)
      mm.push(AddSliceM(new Vector2R(cm.tc.position),cp.eOther().comp[TransformC].linearVelocity.angleRad()))
      cs.resetCombo()
      // getMeter is read after resetCombo.
      mm.push(BeatMapM(dt.tick,cs.getMeter))
    })
  }
}
