/*
 * Moves a point around the closed polygon of a ground outline. GroundSurfacePosition holds a
 * vertex index and a fraction along the edge toward the next vertex. GroundWaveC holds the ground
 * reference, lifetime, damage and direction, with a surface position that starts empty.
 */
package components.identity

import com.badlogic.gdx.math.Vector2
import components.traits.Simulatable
import ecs.utils.{ROEntityRef, Tick}
import ecs.Component
import zenrelia.math.{MU, Vector2R}

class GroundSurfacePosition(var index: Int, var fraction: Float){
  /**
   * Walks |rate| units, forward when rate is positive and backward otherwise, with wraparound
   * indices. It returns the interpolated point and the edge angle. Example: edge length 10,
   * fraction 0.5 and rate 3 leave 5 units on the edge, so fraction becomes 0.5 + 3/5·0.5 = 0.8.
   */
  def update(rate: Float, vertices: Array[Vector2R]) = {
    var toGoFull = Math.abs(rate)
    var nextIndex = 0
    var posA: Vector2R = null
    var posB: Vector2R = null
    do {
      nextIndex = if (rate > 0) (index + 1) % vertices.length else (index - 1 + vertices.length) % vertices.length
      posA = vertices(index)
      posB = vertices(nextIndex)
      val dst = posA.dst(posB)
      val toGoAbsolute = dst * (1-fraction)
      if(toGoFull < toGoAbsolute){
        fraction = fraction + (toGoFull / toGoAbsolute * (1-fraction))
        toGoFull = 0
      }else{
        toGoFull -= toGoAbsolute
        index = nextIndex
        fraction = 0
      }
    }while(toGoFull > 0)
    (new Vector2R(posA.x * (1-fraction) + posB.x * fraction, posA.y * (1-fraction) + posB.y * fraction), MU.angleBetween(posA, posB))
  }
}

class GroundWaveC(val ground: ROEntityRef, var ttl: Tick, var damage: Float, var clockwise: Boolean = false)  extends Component with Simulatable[GroundWaveC] {
  val initialPosition = new Vector2()
  var gsp: Option[GroundSurfacePosition] = None
  /**
   * The copy starts with no surface position and a fresh initialPosition.
   */
  override def copyForSimulation(): GroundWaveC =
    new GroundWaveC(ground.copyWithoutEngine(), ttl, damage, clockwise)

}
