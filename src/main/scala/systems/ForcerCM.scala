/*
 * ForcerCM pairs a forcer's transform with the force it applies.
 */
package systems

import components.identity.ForcerC
import components.TransformC
import ecs.ComponentMap

class ForcerCM(
              val tc: TransformC,
              val f: ForcerC
              ) extends ComponentMap
