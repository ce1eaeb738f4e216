/*
 * Holds a map border's transform and border components, the model and instance that
 * MapBorderRenderS builds when the entity is added, and a shader timer it advances each frame.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.g3d.{Model, ModelInstance}
import components.{InterpolationTransformC, TransformC}
import components.identity.MapBorderC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class MapBorderRenderCM(val tc: TransformC, val mb: MapBorderC, val i: InterpolationTransformC) extends ComponentMap {
  var model: Model = _
  var modelInstance: ModelInstance = _
  var timer: Float = _
  /**
   * Only the texture region of this decal is used; each hit gets a fresh decal built from it.
   */
  val hitDecal: MDecal = new MDecal(TM.load("whiteStrokeCircle"))
  hitDecal.get.setBlending(770, 1)
}
