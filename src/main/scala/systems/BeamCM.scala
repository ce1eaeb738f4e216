/**
 * Contains logic for a beam that vanishes
 */

package systems

import components._
import components.identity.BeamC

import ecs.ComponentMap

/**
 * The optional particle component may be null, so check it before use.
 */
class BeamCM(val tc: TransformC, val bc: BeamC, val ac: ActiveC, val optional: BeamOCM) extends ComponentMap
