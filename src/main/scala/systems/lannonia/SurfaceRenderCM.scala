/*
 * Keeps one surface entity's render state: the original vertex floats, the model shared by all
 * tiles, the tile instances, and the buffer.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.g3d.{Model, ModelInstance}
import com.badlogic.gdx.graphics.glutils.VertexBufferObjectWithVAO
import components.identity.SurfaceC
import ecs.ComponentMap

class SurfaceRenderCM(val sc: SurfaceC) extends ComponentMap {
  var vertices: Array[Float] = _
  var model: Model = _
  var modelInstances: Array[ModelInstance] = _
  var vbo: VertexBufferObjectWithVAO = _
}
