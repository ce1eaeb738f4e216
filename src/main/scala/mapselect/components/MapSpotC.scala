/*
 * Places a selectable spot on a planet map at one vertex of the planet mesh, and converts that
 * spot to model or world coordinates and to a display color. Each spot starts invisible in a
 * DynamicMapSpotState, and while that state is changing the color blends between the old and new
 * state colors. Spots also hold the spots that lock them and their outgoing links.
 */
package mapselect.components

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector3
import ecs.Component
import mapselect.components.MapSpotC.{MapSpotType, MapSpotState}
import player.ChallengeData
import zenrelia.math.Vector3R

object MapSpotC {
  /**
   * Turns the vertex position into a mutable vector and multiplies it by the planet's model
   * matrix, giving world coordinates.
   */
  def mapSpot2WorldCoords(msc: MapSpotC): Vector3 = {
    val vi = msc.vertexIndex
    val v: Vector3R = msc.planet.vertexPositions(vi)
    v.toMutable.mul(msc.planet.modelMatrix)
  }
  def mapSpot2ModelCoords(msc: MapSpotC): Vector3R = {
    val vi = msc.vertexIndex
    msc.planet.vertexPositions(vi)
  }
  sealed trait MapSpotType
  case object MapSpotTypeSmall extends MapSpotType
  case object MapSpotTypeRegular extends MapSpotType

  sealed trait MapSpotState
  case object MapSpotStateInvisible extends MapSpotState
  case object MapSpotStateLocked extends MapSpotState
  case object MapSpotStateActive extends MapSpotState
  case object MapSpotStateCleared extends MapSpotState

  /**
   * Cleared spots are translucent green and invisible spots have zero alpha, while active and
   * locked spots are both opaque white.
   */
  private def state2Color(s: MapSpotState): Color = {
    s match {
      case MapSpotStateCleared => new Color(0f, 1f, 0f, .6f)
      case MapSpotStateInvisible => new Color(1f, 1f, 1f, 0f)
      case MapSpotStateActive => new Color(1f, 1f, 1f, 1f)
      case MapSpotStateLocked => new Color(1f, 1f, 1f, 1f)
    }
  }

  def state2Color(msc: MapSpotC): Color = {
    if(msc.state.isMoving) {
      // With a fraction of 0.75, t is 0.25, so the color sits a quarter of the way from the old
      // state's color to the new one.
      val t = 1 - msc.state.getTTMFraction
      val ca = state2Color(msc.state.getFrom)
      val cb = state2Color(msc.state.getTo)
      ca.lerp(cb, t)
    } else state2Color(msc.state.get)
  }

}

class MapSpotC(val vertexIndex: Int,
               val planet: PlanetC,
               val mapName: String,
               val _type: MapSpotType,
               val challenges: Seq[ChallengeData],
               val isStart: Boolean) extends Component {
  var locks: Set[MapSpotC] = Set()
  var outgoingLinks: Set[MapLinkC] = Set()
  var selected: Boolean = false
  val state: DynamicMapSpotState = new DynamicMapSpotState(MapSpotC.MapSpotStateInvisible)
  var allChallengesCompleted: DynamicChallengesComplete = new DynamicChallengesComplete
}
