/*
 * Spawns edge impulse entities at corners of hookable ground polygons where a steep edge meets a
 * walkable one, and switches each impulse on or off per update. Each cut-vertex ring becomes a
 * list of edges with their angles, and each pair of consecutive edges is tested, including the
 * pair that wraps around. Matching corners are built through the EntityCreator and added to the
 * engine. After that, an impulse is active only while its parent is not rotating.
 */
package systems

import ecs._
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import components._
import components.identity._
import entities.{EdgeImpulseCreationData, EntityCreator}
import zenrelia.math.{MU, Vector2R}

import com.badlogic.gdx.math.Vector2

/**
  * Creates edge impulse objects from the EntityCreator.
  */
class EdgeImpulseS(mm: MessageManager, ec: EntityCreator)
  extends EntitySystem[EdgeImpulseCM, FixedTimeData] {

  /**
   * Set only once at least one hookable ground has been found, so warmstart keeps retrying until
   * then.
   */
  private var created = false

  override def warmstart(td: FixedTimeData, cf: ComponentFinder): Unit = {
    if (!created) {
      val pe = cf.getAllEntities[GroundPolygonC].filter(e =>
        e.has[GroundC] && e.has[HookableC])

      if (pe.nonEmpty) {
        //Create edge impulses on boundaries with different edge angles
        pe.foreach(ge => {
          val p = ge.comp[GroundPolygonC]
          p.cutVertices.foreach(vertices => {
            // Edges as (start, end, angle); putting the last vertex first adds the closing edge,
            // so A,B,C gives CA, AB, BC.
            val edges = (vertices.last +: vertices).sliding(2, 1).filter(_.size == 2).
              map(t => (t(0), t(1), new Vector2(t(1).x - t(0).x, t(1).y - t(0).y).angleRad())).
              toList
            //With the last and first edge as double edge
            (edges.last +: edges).sliding(2, 1).filter(_.size == 2).foreach(t => {
              //An edge counts as walkable when its angle is close to PI
              val walkable1 = Math.abs(MU.getSignedAngleDist(t(0)._3, Math.PI.toFloat)) < 1.2853982f
              val walkable2 = Math.abs(MU.getSignedAngleDist(t(1)._3, Math.PI.toFloat)) < 1.2853982f
              //Only where the two edge angles differ enough
              if (Math.abs(MU.getSignedAngleDist(t(0)._3, t(1)._3)) > 0.3f) {
                // Steep edge leading into a walkable edge: the impulse sits at the shared corner,
                // which is the first edge's end, and uses that edge's angle.
                if (!walkable1 && walkable2 && t(0)._3 >= Math.PI.toFloat / 2 - 0.7f) {
                  val pos = new Vector2R(t(0)._2.x + ge.comp[TransformC].position.x, t(0)._2.y + ge.comp[TransformC].position.y)
                  val cd = new EdgeImpulseCreationData(ge.ID, pos, t(0)._3,
                    false, 0.5f, ge.comp[HookableC].hookingAllowedBy.toList, EntityCreator.createNetworkID)
                  val e = ec.createEntities(cd)
                  e.foreach(engine.addEntity)
                } else if (walkable1 && !walkable2 && t(1)._3 <= -Math.PI.toFloat / 2 + 0.7f) {
                  // Walkable edge leading into a steep edge: the same corner, taken as the second
                  // edge's start, with that edge's angle turned by PI and the flag set to true.
                  val pos = new Vector2R(t(1)._1.x + ge.comp[TransformC].position.x, t(1)._1.y + ge.comp[TransformC].position.y)
                  val cd = new EdgeImpulseCreationData(ge.ID, pos, t(1)._3 + Math.PI.toFloat,
                    true, 0.5f, ge.comp[HookableC].hookingAllowedBy.toList, EntityCreator.createNetworkID)
                  val e = ec.createEntities(cd)
                  e.foreach(engine.addEntity)
                }
              }
            })
          })
        })
        created = true
      }
    }
    super.warmstart(td, cf)

  }

  override def onAddEntity(e: Entity, cm: EdgeImpulseCM, td: FixedTimeData): Unit = {

  }

  /**
   * Also stays active when the parent can't be resolved or has no MovableC.
   */
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: EdgeImpulseCM): Unit = {
    //Activate edge impulse only when not rotating
    cm.ei.isActive = cm.mc.parent.tryToResolve().fold(true)(t =>
      t.compOption[MovableC].fold(true)(!_.isRotating))
  }
}
