/*
 * Ground polygon geometry: full and cut vertex outlines, cuts and triangle lists, plus bounds
 * (center, dimensions, radius) and a 3D model that all start empty.
 */
package components

import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.math.Vector3
import components.traits.Simulatable
import ecs.Component
import entities.{GroundCut, GroundTriangle}
import zenrelia.math.Vector2R

class GroundPolygonC(
  val fullVertices: Array[Vector2R],
  val cutVertices: List[Array[Vector2R]],
  val cuts: List[GroundCut],
  val triangles: List[GroundTriangle],
  val outerTriangles: List[GroundTriangle],
  val cutTriangles: List[GroundTriangle]) 
    extends Component with Simulatable[GroundPolygonC] {

  val center = new Vector3
  val dimensions = new Vector3
  var radius: Float = 0.0f
  var model: Model = _
  
  /**
   * Simulation shares this very instance, so changes to the bounds or model show in both.
   */
  override def copyForSimulation() = this
  
}
