/*
 * Holds one map link's model instances: one segment for each consecutive vertex pair and one
 * corner for each intermediate path vertex.
 */
package mapselect.rendering

import com.badlogic.gdx.graphics.g3d.ModelInstance
import ecs.ComponentMap
import mapselect.components.MapLinkC

class MapLinkRenderCM(val mlc: MapLinkC) extends ComponentMap {
  var linkModelInstances: Array[ModelInstance] = new Array(mlc.path.length + 1)
  var linkCornerModelInstances: Array[ModelInstance] = new Array(mlc.path.length)
}
