package components

import components.traits.Simulatable
import ecs.Component
import ecs.utils.ROEntityRef

/** Combines two triggers. Either they must both be active, or at least one or something.
 *  The output trigger will be activated once the combiner entity itself is activated.
 */
class TriggerCombinerC(
	val input1: ROEntityRef,
	val input2: ROEntityRef,
	val output: ROEntityRef
	) extends Component with Simulatable[TriggerCombinerC] {
	/**
	 * All three references are copied without their engine rather than shared with the copy.
	 */
	def copyForSimulation() = new TriggerCombinerC(
		input1.copyWithoutEngine(),
		input2.copyWithoutEngine(),
		output.copyWithoutEngine())
}
