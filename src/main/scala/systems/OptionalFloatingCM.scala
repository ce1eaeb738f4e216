/*
 * OptionalFloatingCM holds the optional client networking component used by FloatingCM.
 */
package systems

import components.networking.ClientNetworkC
import ecs.OptionalCMP

class OptionalFloatingCM(
           val cn: ClientNetworkC
           ) extends OptionalCMP
