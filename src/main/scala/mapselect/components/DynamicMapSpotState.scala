/*
 * A DynamicValue over MapSpotState whose blend ignores progress and the start state, returning the
 * target state unchanged.
 */
package mapselect.components

import mapselect.components.MapSpotC.MapSpotState
import utils._

class DynamicMapSpotState(
                        v: MapSpotState
                      ) extends DynamicValue[MapSpotState](v, (t: Float, from: MapSpotState, to: MapSpotState) => to)
