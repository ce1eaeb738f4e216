/*
 * Fades a sign's text decal in while its sensor reports a hit and out otherwise, and draws it only
 * when visible and not fully faded. onAddEntity must run before updateEntity, because it creates
 * the decal that updateEntity positions.
 */
package systems.lannonia

import config.Config
import ecs._
import zenrelia.assets.{MDecal, TM}

class SignRenderS extends EntityRenderSubSystem[SignRenderCM] {

  override def onAddEntity(entity: Entity, cm: SignRenderCM, td: VariableTimeData): Unit = {
    cm.glow = new MDecal(TM.load("entities", cm.s.text))
    cm.glow.get().setBlending(0x0302, 0x0303)
  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

  }

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: SignRenderCM): Boolean = {
    cm.aabb.isVisible
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: SignRenderCM, pass: Int): Boolean = {
    cm.s.sensor.update(cm.tc) match {
      case Some(h) =>
        // Alpha moves at two units per second, so a full fade takes half a second; e.g. dt 0.1
        // adds 0.2.
        cm.alpha += dt.dt * 2
      case None =>
        cm.alpha -= dt.dt * 2
    }
    // The clamp stops alpha from drifting past the ends, so fading back never lags.
    cm.alpha = com.badlogic.gdx.math.MathUtils.clamp(cm.alpha, 0, 1)
    if (cm.alpha > .0f) {
      val x = cm.tc.position.x * Config.PixelPerMeter
      val y = cm.tc.position.y * Config.PixelPerMeter
      cm.glow.get().setPosition(x, y, .5f)
      cm.glow.get().setScale(.2f)
      cm.glow.get().setColor(1f,1f,1f,cm.alpha)
      db.add(cm.glow.get())
    }
    false
  }
}
