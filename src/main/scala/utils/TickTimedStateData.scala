/*
 * Snapshot of a timed state's name and remaining ticks, compared on both.
 */
package utils

import ecs.utils.Tick
import zenrelia.StateMachine.SSM

class TickTimedStateData(name:String, val ttl:Tick) extends SSM.StateData(name) {
	def this() = this("", new Tick(0))

	def equals(other: SSM.StateData): Boolean = {
		// Other StateData subclasses never match, even with an equal name.
		if(other.isInstanceOf[TickTimedStateData]) {
			val o = other.asInstanceOf[TickTimedStateData]
			return o.name.equals(name) && o.ttl == ttl
		}

		return false
	}
}
