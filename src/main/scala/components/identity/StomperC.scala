/*
 * Stomper component whose only state is an SSM of inactive, active and dead.
 */
package components.identity

import ecs.Component
import zenrelia.StateMachine.SSM
import components.traits.Simulatable

class StomperC extends Component with Simulatable[StomperC] {
  val sm = new SSM
  sm.addStateDef(new SSM.BaseStateDef("inactive"))
  sm.addStateDef(new SSM.BaseStateDef("active"))
  sm.addStateDef(new SSM.BaseStateDef("dead"))
  // Starts in active, not inactive; copies then take the source state via setFrom.
  sm.init("active")
  
  def copyForSimulation(): StomperC = {
    val copy = new StomperC
    copy.sm.setFrom(this.sm)
    
    copy
  }
}
