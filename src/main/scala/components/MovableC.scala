/*
 * Describes scripted movement as instructions chained through followUpWith. A movable component
 * queues them and tracks its start point and whether it is active, moving or rotating. A
 * back-and-forth instruction wires four steps into an endless loop.
 */
package components

import com.badlogic.gdx.math.Vector2
import components.traits.Simulatable
import ecs.utils.Tick
import ecs.Component
import zenrelia.math.Vector2R

import scala.collection.immutable.Queue

abstract class MoveInstruction {
	var followUpWith: Option[MoveInstruction] = None
}

class MoveToInstruction(val target: Vector2R) extends MoveInstruction {
	var timeToTarget: Tick = 0l
}

class RotateInstruction(val speed: Float) extends MoveInstruction

class PauseInstruction(val time: Tick) extends MoveInstruction {
	var pauseTime: Tick = 0l
}

class MoveBackAndForthInstruction(val from: Vector2R, val target: Vector2R, val pause: Tick) extends MoveInstruction {
	var timeToTarget: Tick = 0l
	var pausing = false

	/**
	 * Each leg owns its own instruction objects, so their per-leg timers never interfere.
	 */
	val ma = new MoveToInstruction(target)
	val pa = new PauseInstruction(pause)
	val mb = new MoveToInstruction(from)
	val pb = new PauseInstruction(pause)

	// The chain is closed: target, pause, back to from, pause, then target again, with no end
	// step.
	ma.followUpWith = Some(pa)
	pa.followUpWith = Some(mb)
	mb.followUpWith = Some(pb)
	pb.followUpWith = Some(ma)

	followUpWith = Some(ma)
}

class MovableC() extends Component with Simulatable[MovableC] {
	var moveQueue: Queue[MoveInstruction] = Queue()
	var from = new Vector2(0, 0)

	var isActive = false

	var isMoving = false
	var isRotating = false

	/**
	 * The simulation copy starts blank, so the queue, start point and flags are not carried over.
	 */
	def copyForSimulation() = {
		val newC = new MovableC()
		newC
	}
}
