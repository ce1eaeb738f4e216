/**
 * Contains logic for an entity that can be acted upon
 */

package systems

import components.{TransformC, ActableC}

import ecs.ComponentMap

/**
 * Pairs the transform and actable components that ActableS and ActorS read.
 */
class ActableCM(val tc: TransformC, val a: ActableC) extends ComponentMap
