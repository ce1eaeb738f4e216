/*
 * Builds a bare GiantC from received network data: defenses off, all sensors and references null,
 * with only facing, animation and state machine set.
 */
package components.identity

import components.networking.{PredictionDataWrapper, SimpleIntermediateExecutor}
import ecs.Component

class IntermediateGiantExecutor extends SimpleIntermediateExecutor[NetworkGiantData] {
  override def createComponent(): Component = {
    val hc = new GiantC(hasDefenses = false, null,null,null,null,null,null,null,null)
    hc.left = data.data.left
    hc.state.updateFrom(data.data.sad)
    hc.sm.setFrom(data.data.state)
    hc
  }

}
