/*
 * Component map giving the physics system each entity's transform component.
 */
package systems

import components._
import ecs._

class PhysicsCM(val tc: TransformC) extends ComponentMap
