/*
 * Holds a state's tick budget and its successor's name, which is resolved when a state is created.
 */
package utils

import ecs.utils.Tick
import zenrelia.StateMachine.SSM

class TickTimedStateDef(name:String, val ttl:Tick, private val next:String) extends SSM.StateDef(name) {
	def createNewState(stateDefs: java.util.Map[String, SSM.StateDef], data: SSM.StateCreationData): SSM.State = {
		// Looks the successor up in the supplied map on each creation; the creation data goes
		// unused.
		val sNext = stateDefs.get(next)
		return new TickTimedState(this, sNext)
	}
}
