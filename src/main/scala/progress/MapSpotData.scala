/*
 * One map spot: vertex, prefixed map file, type, locking spots, challenges; PlanetData fills
 * children.
 */
package progress

import player._
import mapselect.components.MapSpotC._

case class MapSpotData(
    vertexIndex: Int,
    mapFilename: String,
    _type: MapSpotType,
    locks: Set[MapSpotData],
    challenges: Seq[ChallengeData]
) {
  var children: List[MapSpotData] = Nil
}
