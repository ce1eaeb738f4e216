/*
 * Holds optional particle and client network components for the hook shooter system.
 */
package systems

import components._
import components.networking.ClientNetworkC
import ecs._

class HSCCMO(
        val par: ParticleC,
        val cn: ClientNetworkC
                                  ) extends OptionalCMP {
}
