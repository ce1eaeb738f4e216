/*
 * Wraps the trigger connector component for its render system.
 */
package systems.lannonia

import components.TriggerConnectorC
import ecs.ComponentMap

protected class TriggerConnectorRenderCM(val c: TriggerConnectorC) extends ComponentMap {

}
