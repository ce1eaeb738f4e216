/*
 * Links each edge impulse component to the movable-child link it reads for its parent.
 */
package systems

import ecs.ComponentMap
import components.identity.EdgeImpulseC
import components.MovableChildC

class EdgeImpulseCM(val ei: EdgeImpulseC,
                    val mc: MovableChildC) extends ComponentMap
