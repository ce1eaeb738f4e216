/*
 * Holds a planet component together with its lazily created model instance.
 */
package mapselect.rendering

import com.badlogic.gdx.graphics.g3d.ModelInstance
import ecs.ComponentMap
import mapselect.components.PlanetC

class PlanetRenderCM(val pc: PlanetC) extends ComponentMap {
  var modelInstance: ModelInstance = _
}
