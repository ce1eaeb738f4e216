/*
 * Pairs an entity's transform and talking components for the talking renderer.
 */
package systems.lannonia

import components.{ TalkingC, TransformC }
import ecs.ComponentMap

class TalkingRenderCM(val tc: TransformC,
                      val t: TalkingC) extends ComponentMap
