/*
 * Draws short-lived green slice markers. Each update drains all queued AddSliceM messages into a
 * private list, draws every marker as a filled hash whose alpha eases with its remaining ttl, then
 * ages it and drops it once ttl reaches zero.
 */
package systems.lannonia

import client.LocalClientInfo
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import config.Config
import ecs.{ComponentFinder, VariableTimeData}
import ecs.messaging.{Message, MessageManager}
import zenrelia.math.{EasingUtils, Vector2R}
import rendering.HashData

class SliceRenderS(clientInfo: LocalClientInfo, mm: MessageManager) extends BaseRenderSubSystem {

  private var si = List.empty[SliceIndicator]
  
  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean  = {
    mm.consumeAll[SliceRenderS.AddSliceM].foreach(m => {
      si :+= new SliceIndicator(m.pos, m.angle)
    })

    // Each marker is drawn before its ttl drops, so it is shown at least once. With dt 0.016 a
    // marker is drawn on 63 updates before it is removed.
    si = si.filter(s => {
      val alpha = EasingUtils.inCubic(s.ttl)

      shb.add(new HashData(
        s.pos.x * Config.PixelPerMeter,
        s.pos.y * Config.PixelPerMeter,
        900.0f,
        1.0f,
        s.angle,
        new Color(0.0f, 1.0f, 0.0f, alpha),
        ShapeType.Filled
      ))

      s.ttl -= dt.dt

      s.ttl > 0.0f
    })

    false
  }
  
  private class SliceIndicator (val pos: Vector2R, val angle: Float) {
    var ttl: Float = 1.0f
  }
  
}

object SliceRenderS {
  
  case class AddSliceM(pos: Vector2R, angle: Float) extends Message
  
}
