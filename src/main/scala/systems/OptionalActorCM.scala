/*
 * Optional client network part of an actor; ActorS treats null as absent.
 */
package systems

import components.networking.ClientNetworkC
import ecs.OptionalCMP

class OptionalActorCM(val cn: ClientNetworkC) extends OptionalCMP
