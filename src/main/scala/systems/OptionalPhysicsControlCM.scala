/*
 * Holds the client network component for physics control, which may be null.
 */
package systems

import components.networking.ClientNetworkC
import ecs._

class OptionalPhysicsControlCM(val cn: ClientNetworkC) extends OptionalCMP {

}
