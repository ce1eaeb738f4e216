/*
 * Box2D body user data pairing a transform component with its entity.
 */
package systems

import components.TransformC
import ecs._

class BodyUserData(val tc: TransformC, val entity: Entity)
