/*
 * Optional bouncer parts; a null par makes BouncerS skip smash effects.
 */
package systems.valnovio

import components.{CameraFollowingC, ParticleC}
import ecs.OptionalCMP

class OptionalBouncerCM (val par: ParticleC,
                         val c: CameraFollowingC) extends OptionalCMP
