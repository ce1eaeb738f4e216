/*
 * Spooler component with a hero sensor, target positions in local and global space, and an SSM
 * with inactive, active and shooting states, starting inactive.
 */
package components.identity

import ecs.Component
import com.badlogic.gdx.math._
import zenrelia.StateMachine.SSM
import systems.dorririx.HeroSensor
import components.traits.Simulatable

class SpoolerC(val sensor: HeroSensor) 
extends Component with Simulatable[SpoolerC] {
  /**
   * Local target offset, (0, 3) by default.
   */
  val targetPosLocal = new Vector2(0, 3f)
  val targetPosGlobal = new Vector2()
  val prevTargetPosGlobal = new Vector2()
  var targetTargetPosGlobal: Option[Vector2] = None
  val sm = new SSM
  sm.addStateDef(new SSM.BaseStateDef("inactive"))
  sm.addStateDef(new SSM.BaseStateDef("active"))
  sm.addStateDef(new SSM.BaseStateDef("shooting"))
  sm.init("inactive")
  
  def copyForSimulation(): SpoolerC = {
    val copy = new SpoolerC(sensor.copyWithoutEngine())
    
    copy.sm.setFrom(this.sm)
    // set copies the x and y values, so the copy's vectors remain separate objects from this
    // one's.
    copy.targetPosLocal.set(this.targetPosLocal)
    copy.targetPosGlobal.set(this.targetPosGlobal)
    
    // prevTargetPosGlobal and targetTargetPosGlobal are not copied; the copy keeps a zero vector
    // and None.
    copy
  }
}
