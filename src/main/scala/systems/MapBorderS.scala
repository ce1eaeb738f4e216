/*
 * Spawns two map border walls once on basic maps, then updates them every fixed tick. The walls
 * are placed 50 units beyond the outermost border-extender x values. For each new contact with an
 * impulse-receiving entity, the border queues a hit and a HurtInfo of 0.5 on that entity. It also
 * records where the contact happened for HitTTL ticks and plays a sound when particles exist.
 * Unless disabled by config, each wall then follows its moving target.
 */
package systems

import java.lang.Math._

import audio.SoundManager
import components.HealthC.HurtInfo
import components.HittableC.HitInfo
import components.{BorderExtenderC, HealthC, HittableC, ImpulseReceiverC, TransformC}
import config.Config
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.utils.Tick
import ecs.{ComponentFinder, Entity, FixedTimeData}
import entities.{EntityCreator, MapBorderCreationData}
import map.{MapInfo, MapTypeBasic}
import zenrelia.math.Vector2R

object MapBorderS {
  def Height: Float = 500
  def DepthBehind: Float = 7000f / Config.PixelPerMeter
  def DepthFront: Float = 60
  def HitTTL: Long = 10 // in ticks
}
import systems.MapBorderS._

class MapBorderS(mi: MapInfo, mm: MessageManager, ec: EntityCreator) extends EntitySystem[MapBorderCM, FixedTimeData] {

  /**
   * Makes warmstart create the borders only once, even if it runs again.
   */
  private var created = false
  override def warmstart(td: FixedTimeData, cf: ComponentFinder): Unit = {

    if (!created && mi.getMapType.isInstanceOf[MapTypeBasic]) {

      // With no extenders the span defaults to -10..10, giving walls at -60 and 60. Otherwise the
      // fold starts from (MaxValue, -MaxValue), so the first extender sets both bounds; points at
      // x -30 and 80 give walls at -80 and 130.
      val (x1, x2) = if (cf.getAllEntities[BorderExtenderC].nonEmpty) {
        cf.getAllEntities[BorderExtenderC].foldLeft((Float.MaxValue, -Float.MaxValue))((t, next) => {
          next.compOption[BorderExtenderC] match {
            case Some(be) =>
              val minX = min(t._1, be.points.map(_.x).min)
              val maxX = max(t._2, be.points.map(_.x).max)
              (minX, maxX)
            // An entity returned without the component leaves the running bounds unchanged.
            case None =>
              t
          }
        })
      } else {
        (-10f, 10f)
      }

      val posLeft = new Vector2R(x1 - 50, 0)
      val cdLeft = MapBorderCreationData(posLeft, left = true, EntityCreator.createNetworkID())
      ec.createEntities(cdLeft).foreach(engine.addEntity)

      val posRight = new Vector2R(x2 + 50, 0)
      val cdRight = MapBorderCreationData(posRight, left = false, EntityCreator.createNetworkID())
      ec.createEntities(cdRight).foreach(engine.addEntity)

      created = true
    }

    super.warmstart(td, cf)
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: MapBorderCM): Unit = {

    // Contacts that started this tick with an entity able to receive impulses
    cm.tc.ongoingContacts.values
      .filter(
        t =>
          t.otherFixtureIndex == 0
            && t.eOther.apply().has[ImpulseReceiverC, TransformC]
            && t.creationTick == dt.tick)
      .foreach(x => {
        // Hittable targets get one hit along this border's impulse direction per new contact.
        x.eOther.apply().compOption[HittableC].foreach(htc => {
          htc.hitQueue :+= HitInfo(cm.ig.dir, 5, 12, true)
        })
        x.eOther.apply().compOption[HealthC].foreach(htc => {
          htc.hurtQueue :+= HurtInfo(0.5f, entity.ID)
        })
        // Only contacts with a collision point are recorded and may trigger sound.
        x.collisionPoint.foreach(cp => {
          cm.ei.hits :+= (new Vector2R(cp), Tick(dt.tick))
          cm.optional.par match {
            case null =>
            case _ => SoundManager.playSound("impulseGiver/give", 1, cp)
          }
        })
      })

    // Keeps hits newer than HitTTL ticks: at tick 100, a tick-91 hit stays and a tick-90 hit is
    // dropped.
    cm.ei.hits = cm.ei.hits.filter(t => t._2.value > dt.tick - HitTTL)

    if (!Config.DisableMapBorderMove) {
      // Advances by the fixed step rather than dt, and pins y to 0.
      cm.ei.target.update(Config.FixedDT)
      cm.tc.setPosition(cm.ei.target.get, 0)
    }

  }

}
