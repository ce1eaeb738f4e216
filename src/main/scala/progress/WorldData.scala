/*
 * Defines planet 1 as a fixed graph built through PlanetDefiner and routes next-map lookups to it.
 * The graph runs m11 through m15, then m17, then m16, and splits into the m21–m24 and m31–m34
 * branches. Both branches lead to m40, which continues through m41 to m44. reload rebuilds pd1,
 * loading every map's info again.
 */
package progress

import mapselect.components.MapSpotC._

object WorldData {
  /**
   * Only pd1 is searched, so filenames from other planets yield None.
   */
  def getNextMapDefault (filename: String) (implicit progress: Progress): Option[String] =
    pd1.getNextMapDefault(filename)

  private def definePlanet1 = {
    val definer = new PlanetDefiner
    definer.begin(1)

    val m11 = definer.createMapSpotData(169, "m11", MapSpotTypeSmall)
    val m12 = definer.createMapSpotData(134, "m12", MapSpotTypeSmall)
    val m13 = definer.createMapSpotData(48, "m13", MapSpotTypeSmall)
    val m14 = definer.createMapSpotData(130, "m14", MapSpotTypeSmall)
    val m15 = definer.createMapSpotData(129, "m15", MapSpotTypeSmall)
    val m17 = definer.createMapSpotData(23, "m17", MapSpotTypeSmall)
    val m16 = definer.createMapSpotData(127, "m16", MapSpotTypeRegular)

    val m21 = definer.createMapSpotData(38, "m21", MapSpotTypeSmall)
    val m22 = definer.createMapSpotData(167, "m22", MapSpotTypeSmall)
    val m23 = definer.createMapSpotData(160, "m23", MapSpotTypeSmall)
    val m24 = definer.createMapSpotData(125, "m24", MapSpotTypeSmall)

    val m31 = definer.createMapSpotData(131, "m31", MapSpotTypeSmall)
    val m32 = definer.createMapSpotData(85, "m32", MapSpotTypeSmall)
    val m33 = definer.createMapSpotData(84, "m33", MapSpotTypeSmall)
    val m34 = definer.createMapSpotData(124, "m34", MapSpotTypeSmall)

    // m40 is locked by both branch ends, so getNextMapDefault offers it only once m34 and m24 are
    // both beaten.
    val m40 = definer.createMapSpotData(52, "m40", MapSpotTypeRegular, Set(m34, m24))

    val m41 = definer.createMapSpotData(82, "m41", MapSpotTypeSmall)

    val m42 = definer.createMapSpotData(78, "m42", MapSpotTypeSmall)
    val m43 = definer.createMapSpotData(77, "m43", MapSpotTypeSmall)
    val m44 = definer.createMapSpotData(75, "m44", MapSpotTypeSmall)

    definer.createMapLinkData(m11, m12)
    definer.createMapLinkData(m12, m13)
    definer.createMapLinkData(m13, m14)
    definer.createMapLinkData(m14, m15)
    definer.createMapLinkData(m15, m17)
    definer.createMapLinkData(m17, m16)

    // m16 now has two children, so getNextMapDefault gives None for m16.
    definer.createMapLinkData(m16, m21)
    definer.createMapLinkData(m21, m22)
    definer.createMapLinkData(m22, m23)
    definer.createMapLinkData(m23, m24)

    definer.createMapLinkData(m16, m31)
    definer.createMapLinkData(m31, m32)
    definer.createMapLinkData(m32, m33)
    definer.createMapLinkData(m33, m34)

    definer.createMapLinkData(m34, m40)
    definer.createMapLinkData(m24, m40)

    definer.createMapLinkData(m40, m41)

    definer.createMapLinkData(m41, m42)
    definer.createMapLinkData(m42, m43)
    definer.createMapLinkData(m43, m44)

    // m11 is the start spot, flagged isStart on its MapSpotC.
    definer.end(m11)
  }

  /**
   * Built when WorldData is first accessed; each build loads every spot's map info.
   */
  var pd1: PlanetData = definePlanet1
  def reload = pd1 = definePlanet1
}
