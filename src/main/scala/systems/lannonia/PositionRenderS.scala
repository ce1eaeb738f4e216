/*
 * Marks every matched entity's transform position with a small green filled square. It has no
 * filtering and no per-pass setup.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import config.Config
import ecs.{ComponentFinder, Entity, VariableTimeData}
import rendering.RectData

class PositionRenderS extends EntityRenderSubSystem[PositionRenderCM] {
    override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

    }

    override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

    }

    override def updateEntity(entity: Entity, dt: VariableTimeData, cm: PositionRenderCM, pass: Int): Boolean = {
        val p = cm.tc.position
        // Meters are converted to pixels; the square is 2 by 2 and uses the raw transform, not the
        // interpolated one.
        shb.add(RectData(p.x * Config.PixelPerMeter, p.y * Config.PixelPerMeter, 2, 2, Color.GREEN, ShapeType.Filled))

        return false
    }
}
