/*
 * Draws the eyes decal of each god entity each pass at the entity's pixel position. The decal bobs
 * vertically with overall time at a fixed half scale.
 */
package systems.lannonia

import com.badlogic.gdx.math.MathUtils
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}

class GodRenderS extends EntityRenderSubSystem[GodRenderCM]  {
  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: GodRenderCM, pass: Int): Boolean = {
    // The cosine swings between -2 and 2, and this offset is added after the metre-to-pixel
    // scaling.
    val yOffset = MathUtils.cos(dt.overall % (Math.PI*2).toFloat)*2
    val scale = 0.5f
    val pos = cm.tc.position
    cm.eyes.get().setPosition(pos.x*Config.PixelPerMeter, pos.y*Config.PixelPerMeter+yOffset, 0.4f)
    cm.eyes.get().setScale(scale)
    this.db.add(cm.eyes.get())
    false
  }
}
