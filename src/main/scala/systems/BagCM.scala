/**
 * Contains logic for a bag with a weak point
 */

package systems

import components.TransformC
import components.identity.BagC

import ecs.ComponentMap

/**
 * The optional particle component may be null, so check it before use.
 */
class BagCM(val tc: TransformC, val sp: BagC, val optional: OptionalBagCM) extends ComponentMap
