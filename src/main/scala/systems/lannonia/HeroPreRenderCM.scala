/*
 * Pairs the hero's components with animation and posing state that HeroPreRenderS keeps between
 * frames. This state includes the skeleton animation state, the last two positions, facing,
 * rotation and values recorded while hooked.
 */
package systems.lannonia

import com.badlogic.gdx.math.Vector2
import components._
import components.identity.HeroC
import ecs.ComponentMap
import utils.SAnimationState

class HeroPreRenderCM(val i: InterpolationTransformC,
                      val sc: SwimmingC,
                      val tc: TransformC,
                      val htc: HittableC,
                      val h: HeroC,
                      val f: FeelerC,
                      val c: ControllableC,
                      val hs: HookShooterC,
                      val t: TrailC,
                      val dc: DashC,
                      val par: ParticleC,
                     ) extends ComponentMap {
    lazy val state = new SAnimationState(h.skeletonData)
    /**
     * prevPrevPos and prevPos are the positions from the two previous spine updates, used with the
     * current position to compute curvature.
     */
    val prevPrevPos = new Vector2
    val prevPos = new Vector2
    var curvature: Float = 0
    var flipX = false
    var rotation: Float = 0.toFloat
    var latestHookTime: Float = 0.toFloat
    var hookingVelocity: Float = 0.toFloat
    /**
     * Acts as a "not yet captured" marker. Any angleRad result lies within ±π, below the 10f
     * check, so the leave direction is captured only once.
     */
    var leaveDir = 1000f
}
