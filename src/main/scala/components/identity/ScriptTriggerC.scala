/*
 * Holds a script string; the copy returns this because script is an immutable val.
 */
package components.identity

import ecs.Component
import components.traits.Simulatable

class ScriptTriggerC(val script: String) 
extends Component with Simulatable[ScriptTriggerC] {
  def copyForSimulation(): ScriptTriggerC = this
}
