/**
 * Contains logic for an entity that can act upon an Actable
 */

package systems

import components.identity.HeroC
import components.{TransformC, ControllableC, ActorC}

import ecs.ComponentMap

/**
 * The optional client network component may be null, so check it before use.
 */
class ActorCM(val c: ControllableC,
              val tc: TransformC,
              val a: ActorC,
              val h: HeroC,
              val optional: OptionalActorCM) extends ComponentMap
