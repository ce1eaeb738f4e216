/*
 * Spawns the map's surface entities once, during warmstart, if config and map both enable a
 * surface. The span runs from the smallest to the largest x of all border-extender points, widened
 * by 400 on each side. Per-entity updates do nothing.
 */
package systems

import components.BorderExtenderC
import config.Config
import ecs.{ComponentFinder, Entity, FixedTimeData}
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import entities.{EntityCreator, SurfaceCreationData}
import map.MapInfo

class SurfaceS(mm: MessageManager, ec: EntityCreator, mi: MapInfo)
    extends EntitySystem[SurfaceCM, FixedTimeData] {

  /**
   * Set after the first creation so that repeated warmstart calls never add a second surface.
   */
  private var created = false

  override def warmstart(td: FixedTimeData, cf: ComponentFinder): Unit = {
    super.warmstart(td, cf)
    if (!Config.CreateSurface || !mi.hasSurface || created)
      return
    var min = Float.MaxValue
    var max = Float.MinValue
    val points = cf.getAll(classOf[BorderExtenderC])
      .flatMap(_.points)
    points.foreach(p => {
      min = Math.min(p.x, min)
      max = Math.max(p.x, max)
    })

    // With no border points the sentinels stay untouched and are reset to 0, giving a span of -400
    // to 400.
    if (min == Float.MaxValue)
      min = 0
    if (max == Float.MinValue)
      max = 0

    val cd = SurfaceCreationData(min - 400, max + 400, EntityCreator.createNetworkID())
    val e = ec.createEntities(cd)
    e.foreach(engine.addEntity(_))
    created = true
  }

  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: SurfaceCM): Unit = {

  }

}
