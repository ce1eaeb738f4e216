package components.identity

import ecs.Component
import components.traits.Simulatable
import ecs.utils.ROEntityRef

/**
 * A slinger with an elastic band. dist is the distance from
 * the center of the slinger where the elasticBand begins
 */
class SlingerC(val speed: Float, val dist: Float, val elasticBandRef: ROEntityRef) 
extends Component with Simulatable[SlingerC] {
  var lastHookTick: Long = 0
  
  def copyForSimulation(): SlingerC = {
    // The band ref is rebuilt from its entityID, and lastHookTick is copied so hook timing carries
    // over.
    val copy = new SlingerC(speed, dist, new ROEntityRef(elasticBandRef.entityID))
    copy.lastHookTick = lastHookTick
    copy
  }
}
