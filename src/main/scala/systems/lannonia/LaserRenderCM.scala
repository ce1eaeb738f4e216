/*
 * Holds the components a laser needs for drawing, plus its own base decal and a random float in
 * [0, 1) set once per instance.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils
import components.identity.LaserC
import components.rendering.VisualAABBC
import components.{InterpolationTransformC, TransformC}
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class LaserRenderCM(val tc: TransformC,
                    val laser: LaserC,
                    val aabb: VisualAABBC,
                    val i: InterpolationTransformC) extends ComponentMap {
  /**
   * Each laser gets its own decal; LaserRenderS repositions, rescales and queues this same decal
   * every frame.
   */
  val d: MDecal = new MDecal(TM.load("entities", "laserBase"))

  var dir: Float = MathUtils.random()
}
