/*
 * Gives an entity speech bubbles drawn at an offset. Each bubble runs a small state machine
 * through appear, base, vanish and gone.
 */
package components

import com.badlogic.gdx.math.Vector2
import ecs.Component
import zenrelia.StateMachine
import scala.collection.mutable
import config.Config
import StateMachine.SSM
import SSM.BaseStateDef
import utils.TickTimedStateDef

/** @todo maybe implement a more generic typable-statemachine-approach, so string constants aren't necessary */
class SpeechBubble(
	/** The text to display. */
	val text: String,
	val continueViaInput: Boolean) {
	val sm = new SSM

	sm.addStateDef {
		import Config.NumLogicalTicksPerSecond
		// Appear lasts one second of logical ticks, then moves to base.
		new TickTimedStateDef(name = "appear", ttl = NumLogicalTicksPerSecond, "base")
	}
	sm.addStateDef(new BaseStateDef("base"))
	sm.addStateDef {
		// Vanish lasts nine ticks, then moves to gone.
		new TickTimedStateDef(name = "vanish", ttl = 9, "gone")
	}

	sm.addStateDef(new BaseStateDef("gone"))

	// Every bubble starts in appear.
	sm.init("appear")
}

class TalkingC(
	val positionOffset: Vector2) extends Component {
	var bubbles = new mutable.HashSet[SpeechBubble]
}
