/*
 * Mutable per-map settings: filename, style, initial script, type and challenges. A style equal to
 * "black" turns off background, HUD, surface and ground rendering and switches the default music.
 * setFrom overwrites all five fields from another instance, so a shared instance can be updated in
 * place.
 */
package map

import player.ChallengeData

class MapInfo(
              private var filename: String,

              private var style: String,

              private var initialScript : String,

              private var mapType: MapType,
              private var challenges : Seq[ChallengeData])
{
  /**
   * With no arguments, mapType and challenges stay null until setFrom fills them.
   */
  def this() = this("","","", null, null)

  def hasBackground : Boolean =
    !style.equals("black")

  def showHUD: Boolean =
    !style.equals("black")

  def hasSurface : Boolean =
    !style.equals("black")

  def renderGround(): Boolean =
    !style.equals("black")

  def getType: MapType = mapType

  def getDefaultMusic: String =
    // For example, style "black" gives "background_bass", and any other style gives "windhover".
    if (style.equals("black")) "background_bass" else "windhover"

  def getStyle: String = style

  def getFilename: String = filename

  def getInitialScript: String = initialScript

  def getMapType: MapType = mapType

  def getChallenges: Seq[ChallengeData] = challenges

  def setFrom(other : MapInfo): Unit =
  {
    initialScript = other.initialScript
    filename = other.filename
    style = other.style
    mapType = other.mapType
    challenges = other.challenges
  }
}
