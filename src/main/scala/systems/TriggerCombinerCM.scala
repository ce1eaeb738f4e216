/*
 * Holds the trigger-combiner component for the logical AND system.
 */
package systems

import components.TriggerCombinerC
import ecs.ComponentMap

class TriggerCombinerCM(val tcc: TriggerCombinerC) extends ComponentMap
