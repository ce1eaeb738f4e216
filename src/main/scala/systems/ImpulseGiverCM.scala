/*
 * Bundles the transform and impulse components, plus an optional particle holder.
 */
package systems

import ecs._
import components._
import scala.collection.JavaConversions._

class ImpulseGiverCM(val tc: TransformC, val ig: ImpulseGiverC, val optional: OptionalImpulseGiverCM) extends ComponentMap
