/*
 * Directed link from spot a to spot b, with a path handed to MapLinkC.
 */
package progress

case class MapLinkData(a: MapSpotData, b: MapSpotData, path: List[Int])
