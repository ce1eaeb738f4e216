/*
 * Per-entity foam state: live particles, cached surface points in pixels, and a resample timer.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils
import components._
import components.identity.GroundC
import ecs.ComponentMap
import zenrelia.math.Vector2R

import scala.collection.mutable

class SurfaceFoamRenderCM(val g : GroundC, val mc : MovableC, val tc : TransformC, val poly : GroundPolygonC, val sc : SizeC) extends ComponentMap {
  var activeParticles: mutable.MutableList[SurfaceFoamParticle] = mutable.MutableList()
  var foamPositions: List[Vector2R] = List()
  /**
   * The random start puts each entity's 0.4 second resample timer out of phase with the others.
   */
  var lastPositionUpdate: Float = MathUtils.random(0f, 1f)
}
