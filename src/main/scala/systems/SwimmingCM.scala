/*
 * Bundles transform, swimming state and optional particle holder for SwimmingS.
 */
package systems

import components.{SwimmingC, TransformC}
import ecs.ComponentMap

class SwimmingCM(val tc: TransformC, val sp: SwimmingC, val optional: SwimmingOCM) extends ComponentMap
