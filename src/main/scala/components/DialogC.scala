/*
 * A dialog holds numbered text options, a selection cursor, an optional chosen option and a state
 * machine that starts in a 24-tick appear state; DialogC places an optional dialog at a position
 * offset.
 */
package components

import com.badlogic.gdx.math.Vector2
import config.Config
import ecs.Component
import ecs.utils.Tick
import utils.TickTimedStateDef

class DialogOption(
  val index: Int,
  val text: String) {

}

class Dialog(
  val options: Seq[DialogOption]) {
  
  import zenrelia.StateMachine._
  
  var selected = 0
  var chosen: Option[DialogOption] = None
  
  val sm = new SSM()
  sm.addStateDef(new TickTimedStateDef("appear", new Tick(24), "base"))
  sm.addStateDef(new SSM.BaseStateDef("base"))
  // Vanish lasts one second's worth of logical ticks and names gone as its next state.
  sm.addStateDef(new TickTimedStateDef("vanish", Config.NumLogicalTicksPerSecond, "gone"))
  sm.addStateDef(new SSM.BaseStateDef("gone"))
  sm.init("appear")

}

class DialogC(
  val positionOffset: Vector2) extends Component {

  var dialog: Option[Dialog] = None

}
