/*
 * Holds two read-only references, a ground and a weak point, and copies both with
 * copyWithoutEngine.
 */
package components.identity

import components.traits.Simulatable
import ecs.Component
import ecs.utils.ROEntityRef

class BeamCrackC(val ground: ROEntityRef, val weakPoint: ROEntityRef) extends Component with Simulatable[BeamCrackC]{
  override def copyForSimulation(): BeamCrackC = new BeamCrackC(ground.copyWithoutEngine(), weakPoint.copyWithoutEngine())
}
