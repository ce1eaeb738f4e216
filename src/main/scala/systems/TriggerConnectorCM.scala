package systems

import ecs.ComponentMap
import components._

/** The component map for [[systems.TriggerConnectorS]].
 *
 */
class TriggerConnectorCM(val tcc: TriggerConnectorC) extends ComponentMap
