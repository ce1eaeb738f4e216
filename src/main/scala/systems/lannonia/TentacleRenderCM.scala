package systems.lannonia

import com.badlogic.gdx.math.Vector2
import com.esotericsoftware.spine.Skeleton
import components._
import components.identity.TentacleC
import components.rendering.VisualAABBC
import ecs.ComponentMap

import scala.collection.mutable

/**
  * The general component map for [[TentacleRenderS]].
  *
  * @param aabb The bounding box
  * @param i The interpolation transform
  * @param tc The transform
  * @param ec The enemy
  * @param sp The tentacle
  * @param par The particle component
  */
class TentacleRenderCM(val aabb: VisualAABBC,
                       val i: InterpolationTransformC,
                       val tc: TransformC,
                       val ec: EnemyC,
                       val sp: TentacleC,
                       val par: ParticleC)
  extends ComponentMap {

  /* Instance of the skeleton for rendering */
  var skeleton: Skeleton = _

  /* Data for interpolating the position */
  var hasPrevPositionsSetup = false
  /**
   * Bone positions from the previous render call, blended with the current ones by the tick
   * fraction. They hold nothing useful until hasPrevPositionsSetup is true; the first updateEntity
   * call fills them with the current pose.
   */
  val prevTipPos: Vector2 = new Vector2()
  val prevUpperPos: Vector2 = new Vector2()
  val prevWeakPointPos: Vector2 = new Vector2()
  val prevLowerPos: Vector2 = new Vector2()
  val prevTipTipPos: Vector2 = new Vector2()

  /* Particle containers of the weak points */
  val weakPointParticles: mutable.Map[String, ParticleContainer] = mutable.Map()

  /* Cache the data for rendering a spline */
  val mainSplineData = new Array[Vector2](7)

}
