/*
 * Drives a perspective camera that sits on the z axis and looks at the origin, easing its distance
 * toward a zoom target. Each update takes at most one ZoomM message, hands its factor and function
 * to zPos, advances zPos by the frame time, then resets every camera setting before calling
 * camera.update.
 */
package mapselect.rendering

import ecs.system.BaseSystem
import ecs.VariableTimeData
import ecs.ComponentFinder
import com.badlogic.gdx.graphics.PerspectiveCamera
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Vector3
import utils.DynamicFloatValue
import zenrelia.math.EasingUtils._
import ecs.messaging.MessageManager
import ecs.messaging.Message

/**
 * System for keeping the camera for the map selection level.
 * 
 */
class MapSelectCameraS(private val mm: MessageManager, private val camera: PerspectiveCamera) extends BaseSystem[VariableTimeData] {
  
  private val zPos = new DynamicFloatValue(4f, inOutQuad)
  
  override def update(td: VariableTimeData, cf: ComponentFinder) {
    mm.consumeOne[MapSelectCameraS.ZoomM].foreach(m => {
      zPos.set(m.factor, m.m)
    })
    zPos.update(td.dt)
    camera.near = 0.1f
    camera.far = 10f
    camera.fieldOfView = 30
    camera.viewportHeight = Gdx.graphics.getHeight()
    camera.viewportWidth = Gdx.graphics.getWidth()
    val pos = new Vector3(0f, 0f, zPos.get)
    camera.position.set(pos)
    camera.lookAt(0f, 0f, 0f)
    camera.up.set(0f, 1f, 0f)
    camera.normalizeUp()
    camera.update()
  }
  
}

object MapSelectCameraS {
    
  /**
   * The default m gives abs(from - to) / 3, for example 1/3 when zooming from 4 to 3.
   */
  case class ZoomM(val factor: Float, val m: (Float, Float) => Float = (from, to) => Math.abs(from - to) / 3) extends Message
  
}
