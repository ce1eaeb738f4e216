/*
 * Holds the particle and camera-following components a giant entity may carry.
 */
package systems.valnovio

import components.{CameraFollowingC, ParticleC}
import ecs.OptionalCMP

class OptionalGiantCM(val par: ParticleC, val c: CameraFollowingC) extends OptionalCMP
