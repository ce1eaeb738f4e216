/*
 * Reads the first mesh of a planet model into raw vertices, indices and vertex positions, and
 * keeps the planet's tilt rotation along with its yaw and pitch.
 */
package mapselect.components

import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.math.Matrix4
import ecs.Component
import mapselect.systems.PlanetS
import zenrelia.math.Vector3R

class PlanetC (
                val model: Model,
                var targetCenter: Option[Vector3R] = None
              ) extends Component {
  val mesh: Mesh = model.meshes.get(0) //assuming there is only one
  /**
   * Vertex size is given in bytes, so dividing by four gives the float count.
   */
  private val vertices = new Array[Float](mesh.getNumVertices * mesh.getVertexSize / 4)
  val indices = new Array[Short](mesh.getNumIndices)
  mesh.getVertices(vertices)
  mesh.getIndices(indices)
  /**
   * Treats each vertex as six floats and uses the first three of each group as its position.
   */
  val vertexPositions: Array[Vector3R] = vertices.grouped(6).toArray.map(t => new Vector3R(t.head, t(1), t(2)))
  /** planets rotation matrix -> going from model space to world space*/
  val modelMatrix: Matrix4 = new Matrix4().rotate(PlanetS.tilt)
  var yaw: Float = 0
  var pitch: Float = 0

}
