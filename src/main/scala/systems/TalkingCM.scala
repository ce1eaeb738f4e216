/*
 * Groups transform and talking components for the speech-bubble system.
 */
package systems

import components.{TalkingC, TransformC}
import ecs.ComponentMap

class TalkingCM(val tc: TransformC, val talking: TalkingC) extends ComponentMap
