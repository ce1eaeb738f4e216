/*
 * Groups a tentacle's camera-following and particle components, kept apart from its required ones.
 */
package systems.valnovio

import components.{CameraFollowingC, ParticleC}
import ecs.OptionalCMP

class OptionalTentacleCM(val cf: CameraFollowingC, val par: ParticleC) extends OptionalCMP
