package systems.lannonia

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import components.identity.CurtainC
import ecs.{ComponentFinder, VariableTimeData}
import rendering.RectData

/**
 * Covers the screen with each curtain's colour, lowest layer first. Needs a screen camera centred
 * on the origin and a later SHBFlushS.
 */
class CurtainRenderS extends BaseRenderSubSystem {
  override def update(cf: ComponentFinder, dt: VariableTimeData, pass: Int): Boolean = {
    val w = Gdx.graphics.getWidth
    val h = Gdx.graphics.getHeight
    cf.getAll(classOf[CurtainC]).toSeq.sortBy(_.layer).foreach { cc =>
      shb.add(RectData(-w / 2f, -h / 2f, w, h, cc.color, ShapeType.Filled))
    }
    false
  }
}
