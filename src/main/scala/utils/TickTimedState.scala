/*
 * A state-machine state counts its tick budget down and returns the next state def once the budget
 * runs out; clone, createData and setFrom carry the remaining ticks across copies and snapshots.
 */
package utils

import com.badlogic.gdx.math.MathUtils.clamp
import ecs.utils.Tick
import zenrelia.StateMachine.SSM

class TickTimedState(private val _def: TickTimedStateDef, private val next:SSM.StateDef) extends SSM.State(_def) {
	private var ttl:Tick = _def.ttl

	/**
	 * Elapsed share of the budget: 25 of 100 ticks left gives 0.75, clamped so overshooting past
	 * zero stays at 1.
	 */
	def getTimePastFraction():Float = clamp(1-(ttl.value.toFloat/_def.ttl.value.toFloat), 0, 1)
	def getStartTime = _def.ttl.value.toFloat

	def update(dt:Long): SSM.StateDef = {
		ttl -= new Tick(dt)
		// A large dt can step below zero, so this checks with <= rather than equality.
		if(ttl <= new Tick(0))
			return next
		// Null keeps the machine in this state.
		return null
	}

	override def clone():SSM.State = {
		val copy = new TickTimedState(_def, next)
		copy.ttl = ttl
		return copy
	}

	def setFrom(data: SSM.StateData): Unit = {
		ttl = data.asInstanceOf[TickTimedStateData].ttl
	}

	def createData(): TickTimedStateData = new TickTimedStateData(_def.name, ttl)
}
