/*
 * Collects spots and links for one planet between begin and end, prefixing each map filename with
 * the planet number, then builds a PlanetData from them.
 */
package progress

import map.MapSerializer
import mapselect.components.MapSpotC._

class PlanetDefiner {
  private var num = 0
  private var spots: List[MapSpotData] = Nil
  private var links: List[MapLinkData] = Nil
  private var start: MapSpotData = _

  def begin (num: Int) = {
    this.num = num
    spots = Nil
    links = Nil
  }

  def createMapSpotData (vertexIndex: Int, mapFilename: String, _type: MapSpotType, locks: Set[MapSpotData] = Set()) = {
    // For num 1 and "m11" the stored filename is "p1/m11".
    val fullMapFilename = "p" + num + "/" + mapFilename
    val challenges = (MapSerializer loadMapInfo (fullMapFilename, true)).getChallenges
    val d = new MapSpotData(vertexIndex, fullMapFilename, _type, locks, challenges)
    spots :+= d
    d
  }

  def createMapLinkData (a: MapSpotData, b: MapSpotData, path: List[Int] = Nil) = {
    val d = new MapLinkData(a, b, path)
    links :+= d
    d
  }

  /**
   * Spots and links are not cleared here; only begin clears them.
   */
  def end (start: MapSpotData) =
    new PlanetData(spots.toArray, links.toArray, start)
}
