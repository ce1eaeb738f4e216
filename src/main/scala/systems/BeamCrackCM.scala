/*
 * Pairs a beam-crack component with its transform for one system.
 */
package systems

import components.TransformC
import components.identity.BeamCrackC
import ecs.ComponentMap

class BeamCrackCM(val gc: BeamCrackC, val tc: TransformC) extends ComponentMap
