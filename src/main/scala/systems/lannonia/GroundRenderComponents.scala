/*
 * Groups the components the ground renderer reads for each ground entity, plus the ModelInstance
 * it builds for that entity.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.g3d.ModelInstance
import components.{GroundPolygonC, HookableC, InterpolationTransformC, SizeC, TransformC}
import components.identity.GroundC
import ecs.ComponentMap

/**
 * Rendering components for ground entities
 */
class CM(
                            val g : GroundC,
                            val tc : TransformC,
                            val sc : SizeC,
                            val poly : GroundPolygonC,
                            val h : HookableC,
                            val i : InterpolationTransformC
                            ) extends ComponentMap {

  /**
   * Starts as null (the `_` default) and is set by GroundRenderS.onAddEntity, so it is only usable
   * after that call.
   */
  var modelInstance: ModelInstance = _
}
