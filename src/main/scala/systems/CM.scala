/*
 * Groups an entity's TransformC and SpawnpointC with an OptionalCM, so that SpawnpointS can read
 * them together.
 */
package systems

import ecs.{ComponentMap, Aspect}
import Aspect._
import components._
import components.identity.SpawnpointC
import zenrelia.Utils._

class CM (val tc: TransformC,
          val sp: SpawnpointC,
          val optional: OptionalCM)
  extends ComponentMap {
  type This = CM
  type OP = OptionalCM
}
