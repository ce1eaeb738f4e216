package systems

import com.badlogic.gdx.math.{MathUtils, Vector2}
import com.badlogic.gdx.physics.box2d.BodyDef
import components._
import components.identity._
import ecs._
import ecs.messaging.MessageManager
import ecs.system.EntitySystem

/**
  * A boss surrounded by rotating weak points; it dies once none of them is active anymore
  * @param mm The [[MessageManager]]
  */
class GateKeeperS(val mm: MessageManager) extends EntitySystem[GateKeeperCM, FixedTimeData] {
  /**
   * Called when an [[ecs.Entity]] is added to this system
   *
   * @param e        The entity
   * @param cm       The Components
   * @param t The time
   */
  override def onAddEntity(e: Entity, cm: GateKeeperCM, t: FixedTimeData): Unit = {
    // Weak points must be set up with the engine before updateEntity dereferences them with wp().
    cm.gk.weakPoints.foreach(wp => wp.setup(engine))
    // The particle component is optional and is null when the entity has none.
    if (cm.optional.par != null) {
      cm.optional.par.containers += new ParticleContainer("gateKeeper",
        new Vector2(cm.tc.position),
        true,
        pe => {},
        false)
    }
  }

  /**
    * The function called to process an entity
    *
    * @param entity The entitiy
    * @param dt     The time delta (dt): How much time has passed since this function was last called
    * @param cm     The entity's [[ComponentMap]]
    */
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: GateKeeperCM): Unit = {
    val pos = cm.tc.position
    val angle = cm.tc.angle

    cm.gk.sm.getActive match {
      case "alive" => {
        cm.gk.weakPoints.zipWithIndex.foreach { case (wp, i) => {
          //Place the weak points at the appropriate place
          val a = angle + (i * MathUtils.PI2 / 3)
          val ox = MathUtils.cos(a) * 7
          val oy = MathUtils.sin(a) * 7
          wp().comp[TransformC].setTransform(cm.tc.position.x + ox,
            cm.tc.position.y + oy,
            a)
        }}

        // A weak point counts only while its DashTargetC is in "base". Once none is left, the boss
        // starts dying.
        val numActiveWPs = cm.gk.weakPoints.count(wp => wp().comp[DashTargetC].sm.isActive("base"))
        if (numActiveWPs <= 0 && !cm.gk.sm.isActive("dying","dead")) {
          cm.gk.sm.setActive("dying")
        }

        // Check if touching a living hero
        val collidesWithTarget = cm.tc.ongoingContacts.values.find(p => p.otherFixtureIndex == 0 && p.eOther().compOption[HeroC].exists(c => c.sm.isActive("living")))

        // find keeps at most one contact, so only one living hero is hurt per tick.
        // otherFixtureIndex 0 limits this to the hero's first fixture.
        collidesWithTarget.foreach(cp => {
          //Queue damage
          cp.eOther().comp[HealthC].hurtQueue :+= HealthC.HurtInfo(1, entity.ID, 10)
          // A NaN angle is replaced by 0 so the hit direction stays finite.
          cp.eOther().comp[HittableC].hitQueue :+= HittableC.HitInfo(if(angle.isNaN) 0 else angle, 4, 15)
        })
      }
      case "dying" => {
        // The body is queued as dynamic so that the push below can move it.
        cm.tc.typeQueue.add("GateKeeperS",10,BodyDef.BodyType.DynamicBody)
        // The push is 200 × (1 + fraction), so it is 300 at fraction 0.5.
        cm.tc.applyForceToCenter(200 * (1 + cm.gk.sm.getTimePastFraction), 0)
      }
      case "dead" => {
        if (cm.optional.par != null) cm.optional.par.containers.foreach(pc => if (pc.file.equals("gateKeeper")) pc.pe.get.get.allowCompletion())
        // The explosion is spawned only when the previous state was "dying", not on every dead
        // tick.
        if (cm.gk.sm.wasActive("dying")) {
          if (cm.optional.par != null) {
            cm.optional.par.containers += new ParticleContainer("gateKeeperExplode",
              new Vector2(cm.tc.position.x + 3,cm.tc.position.y),
              true,
              pe => {})
          }
        }
      }
      case _ =>
    }

    // The state machine advances by one tick per fixed update, whatever the frame time.
    cm.gk.sm.update(1)
  }
}
