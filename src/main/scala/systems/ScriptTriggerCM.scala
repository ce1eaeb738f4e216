/*
 * Groups the transform, active flag and script trigger components used by ScriptTriggerS.
 */
package systems

import components.identity.ScriptTriggerC
import components.{ActiveC, TransformC}
import ecs.ComponentMap

class ScriptTriggerCM(
  val tc: TransformC,
  val ac: ActiveC,
  val stc: ScriptTriggerC
) extends ComponentMap {
}
