/*
 * Holds the components and ring decal for one edge-impulse entity, for the matching render system
 * to read each frame.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils
import components.identity.EdgeImpulseC
import components.rendering.VisualAABBC
import components.{HookableC, InterpolationTransformC, TransformC}
import ecs.ComponentMap
import zenrelia.assets.{TM, MDecal}

class EdgeImpulseCM(val tc: TransformC,
                    val kl: EdgeImpulseC,
                    val hc: HookableC,
                    val i: InterpolationTransformC,
                    val aabb: VisualAABBC) extends ComponentMap {
  /**
   * Starts at a random value in [0, 1), so entities created together begin their ring animation at
   * different points in the cycle.
   */
  var accumulator = MathUtils.random()

  /**
   * The system repositions, rescales and recolours this single decal every frame rather than
   * creating new ones.
   */
  val circle = new MDecal(TM.load("whiteStrokeCircle"))
  circle.get.setBlending(770, 1)
}
