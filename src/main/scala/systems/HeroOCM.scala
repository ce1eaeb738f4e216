/*
 * Holds the hero's optional camera-following and particle components, and HeroS null-checks each
 * of them.
 */
package systems

import ecs._
import components._

class HeroOCM(val cfc: CameraFollowingC,
              val par: ParticleC) extends OptionalCMP
