/*
 * Bundles the transform, blower and optional particle components that the blower system reads for
 * each entity.
 */
package systems.valnovio

import components.identity.BlowerC
import components.TransformC
import ecs._
import zenrelia.Vector2MGExtension._

class BlowerCM(val tc : TransformC, val bc : BlowerC,
               val optional: BlowerOCM) extends ComponentMap
