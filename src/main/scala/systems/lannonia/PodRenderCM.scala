/*
 * Groups the components a pod is drawn from with three decals, held per entity so each pod can set
 * its own position, colour and scale.
 */
package systems.lannonia

import components.identity.PodC
import components.{TransformC, InterpolationTransformC, TrailC, _}
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class PodRenderCM(val i: InterpolationTransformC, val t: TrailC, val tc: TransformC,
                  val ec: EnemyC,
                  val sp: PodC, val par: ParticleC) extends ComponentMap {
    val db = new MDecal(TM.load("blowerBase"))
    val dbIndicator = new MDecal(TM.load("blowerBase"))
    val glitchMask = new MDecal(TM.load("entities", "heroSurfaceIndicator"))
    // The glitch mask is scaled once here, and the render system does not change its scale
    // afterwards.
    glitchMask.get().setScale(10.0f)
}
