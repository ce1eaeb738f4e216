/*
 * Wraps a single joint component so joint systems can match the entities that carry it.
 */
package systems

import components.JointC
import ecs.ComponentMap

class JointCM(val jc: JointC) extends ComponentMap
