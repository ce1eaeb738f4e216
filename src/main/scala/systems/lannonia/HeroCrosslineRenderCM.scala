/*
 * Holds the components the hook crossline renderer reads for each hero, plus per-hero render
 * state.
 */
package systems.lannonia

import components.{ControllableC, DashC, HittableC, HookShooterC, InterpolationTransformC, TransformC}
import components.identity.HeroC
import ecs._
import zenrelia.draw.TrailTriangulation

class HeroCrosslineRenderCM(val i:InterpolationTransformC, 
                            val tc:TransformC, 
                            val htc:HittableC,
                            val c:ControllableC,
                            val dc:DashC, 
                            val hs:HookShooterC, 
                            val h:HeroC) extends ComponentMap {
  var dashTargetAlpha = 0f
  /**
   * The trail triangulator is built from the transform's position and is disposed by the renderer
   * when the entity is removed.
   */
  val trailTriangulator = new TrailTriangulation(tc.position, 20, 9999f, 0f, 0, 0f)

}
