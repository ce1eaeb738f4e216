/*
 * Holds per-spot render state: the spot component, a model instance, and lock and star decals.
 */
package mapselect.rendering

import com.badlogic.gdx.graphics.g3d.ModelInstance
import ecs.ComponentMap
import mapselect.components.MapSpotC
import zenrelia.assets.{MDecal, TM}

class MapSpotRenderCM(val msc: MapSpotC) extends ComponentMap {
  /**
   * Set in MapSpotRenderS.onAddEntity; it is null until then.
   */
  var modelInstance: ModelInstance = _
  val lock = new MDecal(TM.load("lock"))
  val star = new MDecal(TM.load("challengesCompleted"))
}
