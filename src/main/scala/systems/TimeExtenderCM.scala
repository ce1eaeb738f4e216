/*
 * Groups particle, transform and time-extender components for the pickup system.
 */
package systems

import components.identity.TimeExtenderC
import components.{ParticleC, TransformC}
import ecs.ComponentMap

class TimeExtenderCM(val par: ParticleC, val tc: TransformC, val f: TimeExtenderC) extends ComponentMap
